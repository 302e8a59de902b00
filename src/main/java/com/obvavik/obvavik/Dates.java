/*
 * Plain data holder for a record number, item number, day count and alarm time, with getters and
 * setters that store any value unchecked.
 */
package com.obvavik.obvavik;

public class Dates {
    private int iRecordnr;
    private int iItemnr;
    private int iDays;
    private int iAlarmTime;
    /**
     * New instances start with record and item numbers at -1 and days and alarm time at 0.
     */
    public Dates() {
        iRecordnr = -1;
        iItemnr = -1;
        iDays = 0;
        iAlarmTime = 0;
    }

    public int getRecordnr() {
        return iRecordnr;
    }

    public void setRecordnr(int recordnr) {
        this.iRecordnr = recordnr;
    }

    public int getItemnr() {
        return iItemnr;
    }

    public void setItemnr(int iTemnr) {
        this.iItemnr = iTemnr;
    }

    public int getDays() {
        return iDays;
    }

    public void setDays(int days) {
        this.iDays = days;
    }

    public int getAlarmTime() {
        return iAlarmTime;
    }

    public void setAlarmTime(int alarmtime) {
        this.iAlarmTime = alarmtime;
    }


}
