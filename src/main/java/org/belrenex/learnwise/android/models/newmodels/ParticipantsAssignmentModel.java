/*
 * A plain holder, with no JSON mapping declared here, that groups a participant with an assignment
 * response, a files directory entry, a team list response and a boolean flag. BY_NAME_ALPHABETICAL
 * orders such holders by the participant's full name, for example when sorting a list of them.
 */
package org.belrenex.learnwise.android.models.newmodels;

import java.util.Comparator;

import org.belrenex.learnwise.android.models.EcellActivityParticipant;
import org.belrenex.learnwise.android.models.EcellTeamListNetworkModel;
import org.belrenex.learnwise.android.models.FilesDirectoryModel;
import org.belrenex.learnwise.android.models.GetAssignmentResponse;

public class ParticipantsAssignmentModel {

    private GetAssignmentResponse assignmentResponses;
    private EcellActivityParticipant participant;
    private FilesDirectoryModel filesDirectoryModel;
    /**
     * Public and also exposed through a getter and setter, so it can be changed either way. It
     * defaults to false.
     */
    public boolean checkCEOAndAdvisor;
    public boolean isCheckCEOAndAdvisor() {
        return checkCEOAndAdvisor;
    }

    public void setCheckCEOAndAdvisor(boolean checkCEOAndAdvisor) {
        this.checkCEOAndAdvisor = checkCEOAndAdvisor;
    }




    /**
     * Compares full names with String.compareTo, which is case-sensitive and goes by character
     * codes. For example, "Zoe" sorts before "adam" because 'Z' (90) is below 'a' (97). Both
     * holders need a non-null participant with a non-null full name, or compare throws
     * NullPointerException.
     */
    public static final Comparator<ParticipantsAssignmentModel> BY_NAME_ALPHABETICAL = new Comparator<ParticipantsAssignmentModel>() {
        @Override
        public int compare(ParticipantsAssignmentModel lhs, ParticipantsAssignmentModel rhs) {
            return lhs.getParticipant().getmFullName().compareTo(rhs.getParticipant().getmFullName());
        }
    };




    private EcellTeamListNetworkModel ecellTeamListNetworkModel;


    public FilesDirectoryModel getFilesDirectoryModel() {
        return filesDirectoryModel;
    }

    public void setFilesDirectoryModel(FilesDirectoryModel filesDirectoryModel) {
        this.filesDirectoryModel = filesDirectoryModel;
    }

   public GetAssignmentResponse getAssignmentResponses(){
        return assignmentResponses;
   }

   public void setAssignmentResponses(GetAssignmentResponse responses){
        this.assignmentResponses = responses;
   }

    public EcellActivityParticipant getParticipant() {
        return participant;
    }

    public void setParticipant(EcellActivityParticipant participant) {
        this.participant = participant;
    }



    public EcellTeamListNetworkModel getEcellTeamListNetworkModel() {
        return ecellTeamListNetworkModel;
    }

    public void setEcellTeamListNetworkModel(EcellTeamListNetworkModel ecellTeamListNetworkModel) {
        this.ecellTeamListNetworkModel = ecellTeamListNetworkModel;
    }

}
