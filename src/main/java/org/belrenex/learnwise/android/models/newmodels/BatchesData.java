/*
 * Maps one batch JSON object: its id, start date, name and course id, the nested course and
 * teacher, a baseline-attempted flag and a list of approved students. Each approved student wraps
 * a "pivot" object, mapped to PivotStudent, which links a student id to the batch with a status id
 * and timestamps. Gson fills every field by its serialized key. ApprovedStudents and PivotStudent
 * are inner classes of BatchesData.
 */
package org.belrenex.learnwise.android.models.newmodels;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.belrenex.learnwise.android.models.Course;

public class BatchesData {
    /**
     * This is a boxed Integer, so a missing "id" leaves it null, and unboxing it into an int would
     * then throw NullPointerException.
     */
    @SerializedName("id")
    private Integer batchId;
    @SerializedName("start_date")
    private String startDate;
    @SerializedName("batch_name")
    private String batchName;
    @SerializedName("course_id")
    private String courseId;
    @SerializedName("course")
    private Course courseData;
    /**
     * The key must match the JSON spelling "isBaslineAttempted" exactly. As a Boolean it is null
     * when absent, which is distinct from false.
     */
    @SerializedName("isBaslineAttempted")
    private Boolean isBaslineAttempted;


    /**
     * Null when "approved_students" is absent; each element holds only its pivot record.
     */
    @SerializedName("approved_students")
    private List<ApprovedStudents> approvedStudentsList;

    public TeacherData getFacultyData() {
        return facultyData;
    }

    public void setFacultyData(TeacherData facultyData) {
        this.facultyData = facultyData;
    }

    @SerializedName("teacher")
    private TeacherData facultyData;

    public Boolean getBaslineAttempted() {
        return isBaslineAttempted;
    }

    public void setBaslineAttempted(Boolean baslineAttempted) {
        isBaslineAttempted = baslineAttempted;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getBatchName() {
        return batchName;
    }

    public void setBatchName(String batchName) {
        this.batchName = batchName;
    }

    public Integer getBatchId() {
        return batchId;
    }

    public void setBatchId(Integer batchId) {
        this.batchId = batchId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public Course getCourseData() {
        return courseData;
    }

    public void setCourseData(Course courseData) {
        this.courseData = courseData;
    }


    public List<ApprovedStudents> getApprovedStudentsList() {
        return approvedStudentsList;
    }

    public void setApprovedStudentsList(List<ApprovedStudents> approvedStudentsList) {
        this.approvedStudentsList = approvedStudentsList;
    }

    public class ApprovedStudents {

        @SerializedName("pivot")
        private PivotStudent pivotStudent;

        public PivotStudent getPivotStudent() {
            return pivotStudent;
        }

        public void setPivotStudent(PivotStudent pivotStudent) {
            this.pivotStudent = pivotStudent;
        }
    }

    public class PivotStudent {
        /**
         * Unlike the outer batchId, these ints default to 0 when their keys are missing, so a 0
         * can mean either an absent key or a real zero.
         */
        @SerializedName("batch_id")
        private int batchId;
        @SerializedName("batch_student_status_id")
        private int batchStudentStatusId;

        public int getBatchId() {
            return batchId;
        }

        public void setBatchId(int batchId) {
            this.batchId = batchId;
        }

        public int getStudentId() {
            return studentId;
        }

        public void setStudentId(int studentId) {
            this.studentId = studentId;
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

        @SerializedName("student_id")
        private int studentId;
        @SerializedName("created_at")
        private String createdAt;
        @SerializedName("updated_at")
        private String updatedAt;

        public int getBatchStudentStatusId() {
            return batchStudentStatusId;
        }

        public void setBatchStudentStatusId(int batchStudentStatusId) {
            this.batchStudentStatusId = batchStudentStatusId;
        }

    }

    /**
     * Prints only the teacher, the approved students and the course; ids, names, dates and the
     * baseline flag are left out of the text.
     */
    @Override
    public String toString() {
        return "BatchesData{" +
                "facultyData=" + facultyData +
                ", approvedStudentsList=" + approvedStudentsList +
                ", courseData=" + courseData +
                '}';
    }
}
