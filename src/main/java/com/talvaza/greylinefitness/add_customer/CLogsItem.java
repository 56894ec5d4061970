/*
 * Call-log entry holding six Strings, set once by the constructor and read by CLogsAdapter.
 */
package com.talvaza.greylinefitness.add_customer;

import java.io.Serializable;

public class CLogsItem implements Serializable {
    /**
     * cDate must parse as yyyy-MM-dd HH:mm:ss and cDuration as whole seconds. cType is compared
     * with INCOMING, OUTGOING and MISSED.
     */
    private String cMobile, cName, cType, cDate, cTime, cDuration;

    public CLogsItem(String cMobile, String cName, String cType, String cDate, String cTime, String cDuration) {
        this.cMobile = cMobile;
        this.cName = cName;
        this.cType = cType;
        this.cDate = cDate;
        this.cTime = cTime;
        this.cDuration = cDuration;
    }

    public String getcMobile() {
        return cMobile;
    }

    public String getcName() {
        return cName;
    }

    public String getcType() {
        return cType;
    }

    public String getcDate() {
        return cDate;
    }

    public String getcTime() {
        return cTime;
    }

    public String getcDuration() {
        return cDuration;
    }
}
