/*
 * Serializable client record of six String fields, filled through setters after the no-argument
 * constructor and read by CliAdapter for display and for the tap callback.
 */
package com.talvaza.greylinefitness.add_customer;

import java.io.Serializable;

public class CliModel implements Serializable
{
    /**
     * All fields start null. CliAdapter shows null, or the text "null", as a hidden empty line,
     * but passes the raw values on a tap.
     */
    private  String cliId, cliName, cliAddr, cliMobile, cliEmail, cliCity;

    public CliModel()
    {

    }

    public String getCliId()
    {
        return cliId;
    }

    public void setCliId(String cliId)
    {
        this.cliId = cliId;
    }

    public String getCliName()
    {
        return cliName;
    }

    public void setCliName(String cliName)
    {
        this.cliName = cliName;
    }

    public String getCliAddr()
    {
        return cliAddr;
    }

    public void setCliAddr(String cliAddr)
    {
        this.cliAddr = cliAddr;
    }

    public String getCliEmail()
    {
        return cliEmail;
    }

    public void setCliEmail(String cliEmail)
    {
        this.cliEmail = cliEmail;
    }

    public String getCliMobile()
    {
        return cliMobile;
    }

    public void setCliMobile(String cliMobile)
    {
        this.cliMobile = cliMobile;
    }

    public String getCliCity()
    {
        return cliCity;
    }

    public void setCliCity(String cliCity)
    {
        this.cliCity = cliCity;
    }
}
