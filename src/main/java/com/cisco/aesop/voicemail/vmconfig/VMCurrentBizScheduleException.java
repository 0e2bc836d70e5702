/*
 * Exception for business-schedule operations that carries a numeric code, whose table text
 * supplies the default message, and a free-form detail string.
 */
package com.cisco.aesop.voicemail.vmconfig;

public class VMCurrentBizScheduleException extends Exception
{
        public static final int UNKNOWN_ERROR = 0;
        public static final int SYSDB_EXCEPTION = 1;
        public static final int INVALID_NAME = 2;
        public static final int BIZ_SCHEDULE_MAX_ERR_CODE = 4;

        private static final String _errortext[]={
                "Unknown currentBizSchedule error",
                "Sysdb access error",
                "Invalid business schedule name"
        };

        private int errorCode = UNKNOWN_ERROR;
        private String details = "";


        /**
         * Codes below BIZ_SCHEDULE_MAX_ERR_CODE are kept and pick the message from _errortext;
         * larger codes leave errorCode at UNKNOWN_ERROR with the unknown text. For example, 2
         * gives "Invalid business schedule name" with code 2, while 7 gives the unknown text with
         * code 0.
         */
        public VMCurrentBizScheduleException(int errCode)
        {
                super(errCode < BIZ_SCHEDULE_MAX_ERR_CODE ?
                                _errortext[errCode] : _errortext[UNKNOWN_ERROR]);

                if (errCode < BIZ_SCHEDULE_MAX_ERR_CODE)
                {
                        errorCode = errCode;
                }
        }

        public VMCurrentBizScheduleException(int errCode, String errDetail)
        {
                this(errCode);
                if (errDetail != null)
                {
                        details = errDetail;
                }
        }

        /**
         * Here the caller's message replaces the table text; a null detail leaves details as the
         * empty string.
         */
        public VMCurrentBizScheduleException(String msg, int errCode, String errDetail)
        {
                super(msg);
                if (errCode < BIZ_SCHEDULE_MAX_ERR_CODE)
                {
                        errorCode = errCode;
                }

                if (errDetail != null)
                {
                        details = errDetail;
                }
        }

        /**************************
        **  Instance methods
        **/

        public int getErrorCode()
        {
                return errorCode;
        }

        public String getDetails()
        {
                return details;
        }


}
