/*
 * Holds one course as plain fields that Gson fills, with a getter and setter for each field and no
 * logic between them. Fields without an annotation match JSON keys by their Java field name under
 * Gson's default naming, so courseStatus reads a key spelled exactly "courseStatus". Numeric
 * fields are boxed Integer, so a missing key leaves null rather than 0. toString prints every
 * field, including nulls.
 */
package org.belrenex.learnwise.android.models;

import com.google.gson.annotations.SerializedName;

/**
 * Not Parcelable. Only id, courseName, courseCode, courseDescription, courseTypeId and courseImage
 * carry a @SerializedName string; the other fields have none.
 */
public class Course {

    /**
     * Boxed, so a response without "id" leaves null here; unboxing that into an int throws
     * NullPointerException.
     */
    @SerializedName("id")
    private Integer id;
    @SerializedName("course_name")
    private String courseName;
    @SerializedName("course_code")
    private String courseCode;
    @SerializedName("course_description")
    private String courseDescription;
    /**
     * The duration in months is a String, while courseDuration is an Integer. Nothing here
     * converts between them or keeps them consistent.
     */
    private String courseDurationInMonths;
    private Integer courseStatus;
    private String createdAt;
    private String updatedAt;
    /**
     * Typed Object, so Gson stores whatever JSON shape arrives. A string becomes a String, a
     * number a Double, an object a map, and null or absent stays null.
     */
    private Object deletedAt;
    private Integer tid;
    private Integer courseGroupId;
    @SerializedName("course_type_id")
    private Integer courseTypeId;
    /**
     * The key has a capital I, and JSON key matching is case-sensitive; a response using
     * "course_image" leaves this field null.
     */
    @SerializedName("course_Image")
    private String courseImage;
    private Integer courseDuration;
    /**
     * These flags are held as Integer, and no conversion to boolean happens in this class.
     */
    private Integer isValidationRequired;
    private Integer isGtiValidationRequired;
    private Integer groupId;
    private Integer prerequisiteCourseRequired;

    public Integer getId() {
        return id;
    }

    /**
     * The setters store values as given, with no range or null checks.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseCode() {
        return courseCode;
    }

    public void setCourseCode(String courseCode) {
        this.courseCode = courseCode;
    }

    public String getCourseDescription() {
        return courseDescription;
    }

    public void setCourseDescription(String courseDescription) {
        this.courseDescription = courseDescription;
    }

    public String getCourseDurationInMonths() {
        return courseDurationInMonths;
    }

    public void setCourseDurationInMonths(String courseDurationInMonths) {
        this.courseDurationInMonths = courseDurationInMonths;
    }

    public Integer getCourseStatus() {
        return courseStatus;
    }

    public void setCourseStatus(Integer courseStatus) {
        this.courseStatus = courseStatus;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Object getDeletedAt() {
        return deletedAt;
    }

    public void setDeletedAt(Object deletedAt) {
        this.deletedAt = deletedAt;
    }

    public Integer getTid() {
        return tid;
    }

    public void setTid(Integer tid) {
        this.tid = tid;
    }

    public Integer getCourseGroupId() {
        return courseGroupId;
    }

    public void setCourseGroupId(Integer courseGroupId) {
        this.courseGroupId = courseGroupId;
    }

    public Integer getCourseTypeId() {
        return courseTypeId;
    }

    public void setCourseTypeId(Integer courseTypeId) {
        this.courseTypeId = courseTypeId;
    }

    public String getCourseImage() {
        return courseImage;
    }

    public void setCourseImage(String courseImage) {
        this.courseImage = courseImage;
    }

    public Integer getCourseDuration() {
        return courseDuration;
    }

    public void setCourseDuration(Integer courseDuration) {
        this.courseDuration = courseDuration;
    }

    public Integer getIsValidationRequired() {
        return isValidationRequired;
    }

    public void setIsValidationRequired(Integer isValidationRequired) {
        this.isValidationRequired = isValidationRequired;
    }

    public Integer getIsGtiValidationRequired() {
        return isGtiValidationRequired;
    }

    public void setIsGtiValidationRequired(Integer isGtiValidationRequired) {
        this.isGtiValidationRequired = isGtiValidationRequired;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public Integer getPrerequisiteCourseRequired() {
        return prerequisiteCourseRequired;
    }

    public void setPrerequisiteCourseRequired(Integer prerequisiteCourseRequired) {
        this.prerequisiteCourseRequired = prerequisiteCourseRequired;
    }

    /**
     * String fields are printed in single quotes, while numbers and deletedAt are printed bare. A
     * null field prints as null in either case.
     */
    @Override
    public String toString() {
        return "Course{" +
                "id=" + id +
                ", courseName='" + courseName + '\'' +
                ", courseCode='" + courseCode + '\'' +
                ", courseDescription='" + courseDescription + '\'' +
                ", courseDurationInMonths='" + courseDurationInMonths + '\'' +
                ", courseStatus=" + courseStatus +
                ", createdAt='" + createdAt + '\'' +
                ", updatedAt='" + updatedAt + '\'' +
                ", deletedAt=" + deletedAt +
                ", tid=" + tid +
                ", courseGroupId=" + courseGroupId +
                ", courseTypeId=" + courseTypeId +
                ", courseImage='" + courseImage + '\'' +
                ", courseDuration=" + courseDuration +
                ", isValidationRequired=" + isValidationRequired +
                ", isGtiValidationRequired=" + isGtiValidationRequired +
                ", groupId=" + groupId +
                ", prerequisiteCourseRequired=" + prerequisiteCourseRequired +
                '}';
    }
}
