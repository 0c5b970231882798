/*
 * Maps a serial-number validation reply into an error code, a message and a list of Info records.
 * Every field, including those of Info, is bound to a JSON key through SerializedName, so the Java
 * names can change while the annotations keep the keys. All date-times are kept as raw strings
 * without parsing or time-zone handling. There is no logic beyond getters and setters.
 */
package it.dallania.seta.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SerialValidationResponseModel {

    @SerializedName("errorCode")
    private String errorCode;
    @SerializedName("message")
    private String message;
    /**
     * Starts as null, and a reply without an "info" key leaves it null, so callers must check for
     * null before iterating.
     */
    @SerializedName("info")
    private List<Info> info = null;

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Info> getInfo() {
        return info;
    }

    public void setInfo(List<Info> info) {
        this.info = info;
    }

    /**
     * A static nested class, so Gson can create it without an enclosing
     * SerialValidationResponseModel instance.
     */
    public static class Info {

        @SerializedName("fareDescription")
        private String fareDescription;
        @SerializedName("serialNumber")
        private String serialNumber;
        /**
         * Kept as the server's string; nothing here checks its format.
         */
        @SerializedName("saleDT")
        private String saleDT;
        @SerializedName("status")
        private String status;
        @SerializedName("validityStartDT")
        private String validityStartDT;
        @SerializedName("validityEndDT")
        private String validityEndDT;
        /**
         * A separate JSON key from validityEndDT; nothing in this class relates the two values.
         */
        @SerializedName("endValidityDateTime")
        private String endValidityDateTime;
        /**
         * A primitive int, so a missing or null "residualTrip" reads as 0 and cannot be told apart
         * from zero trips left.
         */
        @SerializedName("residualTrip")
        private int residualTrip;
        @SerializedName("firstValidationEventDT")
        private String firstValidationEventDT;
        @SerializedName("lastValidationEventDT")
        private String lastValidationEventDT;

        public String getFareDescription() {
            return fareDescription;
        }

        public void setFareDescription(String fareDescription) {
            this.fareDescription = fareDescription;
        }

        public String getSerialNumber() {
            return serialNumber;
        }

        public void setSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }

        public String getSaleDT() {
            return saleDT;
        }

        public void setSaleDT(String saleDT) {
            this.saleDT = saleDT;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getValidityStartDT() {
            return validityStartDT;
        }

        public void setValidityStartDT(String validityStartDT) {
            this.validityStartDT = validityStartDT;
        }

        public String getValidityEndDT() {
            return validityEndDT;
        }

        public void setValidityEndDT(String validityEndDT) {
            this.validityEndDT = validityEndDT;
        }

        public String getEndValidityDateTime() {
            return endValidityDateTime;
        }

        public void setEndValidityDateTime(String endValidityDateTime) {
            this.endValidityDateTime = endValidityDateTime;
        }

        public int getResidualTrip() {
            return residualTrip;
        }

        public void setResidualTrip(int residualTrip) {
            this.residualTrip = residualTrip;
        }

        public String getFirstValidationEventDT() {
            return firstValidationEventDT;
        }

        public void setFirstValidationEventDT(String firstValidationEventDT) {
            this.firstValidationEventDT = firstValidationEventDT;
        }

        public String getLastValidationEventDT() {
            return lastValidationEventDT;
        }

        public void setLastValidationEventDT(String lastValidationEventDT) {
            this.lastValidationEventDT = lastValidationEventDT;
        }

    }

}
