package org.belrenex.learnwise.android.utility;

/**
 * Status and type codes as the server sends them.
 */
public class StatusTypes {

    /** The user's "user_status". */
    public enum EmailVerificationStatus {
        NOT_VERIFIED("not_verified"),
        BOUNCED("bounced"),
        HARD_BOUNCED("hard_bounced");

        private final String value;

        EmailVerificationStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** The program's branding id. */
    public enum BrandingType {
        BELRENEX_BRANDING(1),
        CO_BRANDING(2),
        PARTNER_BRANDING(3);

        private final int value;

        BrandingType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** Permission ids in an e-cell user's permission list. */
    public enum EcellPermission {
        ECELL_EDIT_PROFILE(1),
        ECELL_EDIT_EVENTS(2),
        ADD_EVENT(3),
        DELETE_EVENT(4),
        ADD_MEMBER(5),
        ACTIVATE_ECELL(6),
        LEADER_ECELL(7),
        ECELL_MEMBER(8);

        private final int value;

        EcellPermission(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The e-cell's "ecell_status_id". */
    public enum EcellState {
        ECELL_PROFILE_COMPLETED_STATE(2),
        ECELL_ACTIVATED_STATE(3);

        private final int value;

        EcellState(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The user's join status for an e-cell activity; 1-3 as sent in "user_status_id". */
    public enum JoiningStatus {
        NOT_REQUESTED_JOIN(0),
        WATITING_FOR_APPROVAL(1),
        JOIN_APPROVED(2),
        JOIN_DECLINED(3),
        GOING_LIVE(4);

        private final int value;

        JoiningStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** The activity's status type (see AppUtils.getPracticumLabel). */
    public enum ActivityStatus {
        ONGOING_ACTIVITY(1),
        UPCOMING_ACTIVITY(2),
        COMPLETED_ACTIVITY(3);

        private final int value;

        ActivityStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /** What the e-cell screens show the user; passed as a fragment argument. */
    public enum EcellAccessState {
        HOME,
        CEO_NOMINATED
    }
}
