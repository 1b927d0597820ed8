/*
 * Holds a nested set of plain data objects: a Routbean carries two ints and one Param, a Param
 * carries an int and a list of Buslinelist, and each Buslinelist carries a list of Sitelist. Every
 * field is public and also has a getter and setter that read or store it directly, with no checks,
 * conversion or copying, so both ways of access see the same state. The toString methods call into
 * one another through the lists, so printing a Routbean prints the whole tree down to every
 * Sitelist.
 */
package com.welvorix.webservice;

import java.util.List;

/**
 * Top of the tree; a new instance has both ints at 0 and PARAM null until it is set.
 */
public class Routbean {

    public int MSGTYPE;
    public int TRANSNO;
    /**
     * Stays null until assigned; toString then prints PARAM=null instead of failing.
     */
    public Param PARAM;


    public int getMSGTYPE() {
        return MSGTYPE;
    }

    public void setMSGTYPE(int MSGTYPE) {
        this.MSGTYPE = MSGTYPE;
    }

    public int getTRANSNO() {
        return TRANSNO;
    }

    public void setTRANSNO(int TRANSNO) {
        this.TRANSNO = TRANSNO;
    }

    public Param getPARAM() {
        return PARAM;
    }

    public void setPARAM(Param PARAM) {
        this.PARAM = PARAM;
    }

    @Override
    public String toString() {
        return "Routbean{" +
                "MSGTYPE=" + MSGTYPE +
                ", TRANSNO=" + TRANSNO +
                ", PARAM=" + PARAM +
                '}';
    }

    /**
     * Declared static, so it holds no link to a Routbean and can be created on its own as new
     * Routbean.Param().
     */
    public static class Param {

        public int ERRORCODE;
        /**
         * Null until assigned; the setter keeps the caller's list and the getter hands back that
         * same list, so adding to it through either changes what this Param holds.
         */
        public List<Buslinelist> BUSLINELIST;

        public int getERRORCODE() {
            return ERRORCODE;
        }

        public void setERRORCODE(int ERRORCODE) {
            this.ERRORCODE = ERRORCODE;
        }

        public List<Buslinelist> getBUSLINELIST() {
            return BUSLINELIST;
        }

        public void setBUSLINELIST(List<Buslinelist> BUSLINELIST) {
            this.BUSLINELIST = BUSLINELIST;
        }

        @Override
        public String toString() {
            // The list prints through List.toString, for example [Buslinelist{...},
            // Buslinelist{...}], with each element rendered by its own toString; an empty list
            // prints as [].
            return "Param{" +
                    "ERRORCODE=" + ERRORCODE +
                    ", BUSLINELIST=" + BUSLINELIST +
                    '}';
        }

        /**
         * Static like Param, so it is built as new Routbean.Param.Buslinelist() without any outer
         * instance.
         */
        public static class Buslinelist {

            public int ID;
            public int SENDTYPE;
            public String LINECODE;
            public String LINENAME;
            public int ISANNULUS;
            public int SCHEDULEMODE;
            public int ISOPERATIONS;
            public int ISLONGTRANSPORT;
            public int GROUPID;
            public String REMARK;
            public int LIMITSPEED;
            /**
             * Kept as a double while the other numeric fields are ints, so it can hold fractional
             * values; toString prints it in Java's double form, such as 12.0.
             */
            public double LINELENGTH;
            /**
             * Null until assigned and shared by reference with whoever set or read it, the same as
             * BUSLINELIST in Param.
             */
            public List<Sitelist> SITELIST;

            public int getID() {
                return ID;
            }

            public void setID(int ID) {
                this.ID = ID;
            }

            public int getSENDTYPE() {
                return SENDTYPE;
            }

            public void setSENDTYPE(int SENDTYPE) {
                this.SENDTYPE = SENDTYPE;
            }

            public String getLINECODE() {
                return LINECODE;
            }

            public void setLINECODE(String LINECODE) {
                this.LINECODE = LINECODE;
            }

            public String getLINENAME() {
                return LINENAME;
            }

            public void setLINENAME(String LINENAME) {
                this.LINENAME = LINENAME;
            }

            public int getISANNULUS() {
                return ISANNULUS;
            }

            public void setISANNULUS(int ISANNULUS) {
                this.ISANNULUS = ISANNULUS;
            }

            public int getSCHEDULEMODE() {
                return SCHEDULEMODE;
            }

            public void setSCHEDULEMODE(int SCHEDULEMODE) {
                this.SCHEDULEMODE = SCHEDULEMODE;
            }

            public int getISOPERATIONS() {
                return ISOPERATIONS;
            }

            public void setISOPERATIONS(int ISOPERATIONS) {
                this.ISOPERATIONS = ISOPERATIONS;
            }

            public int getISLONGTRANSPORT() {
                return ISLONGTRANSPORT;
            }

            public void setISLONGTRANSPORT(int ISLONGTRANSPORT) {
                this.ISLONGTRANSPORT = ISLONGTRANSPORT;
            }

            public int getGROUPID() {
                return GROUPID;
            }

            public void setGROUPID(int GROUPID) {
                this.GROUPID = GROUPID;
            }

            public String getREMARK() {
                return REMARK;
            }

            public void setREMARK(String REMARK) {
                this.REMARK = REMARK;
            }

            public int getLIMITSPEED() {
                return LIMITSPEED;
            }

            public void setLIMITSPEED(int LIMITSPEED) {
                this.LIMITSPEED = LIMITSPEED;
            }

            public double getLINELENGTH() {
                return LINELENGTH;
            }

            public void setLINELENGTH(double LINELENGTH) {
                this.LINELENGTH = LINELENGTH;
            }

            public List<Sitelist> getSITELIST() {
                return SITELIST;
            }

            public void setSITELIST(List<Sitelist> SITELIST) {
                this.SITELIST = SITELIST;
            }

            @Override
            public String toString() {
                // String fields are wrapped in single quotes, so an unset LINECODE prints as
                // LINECODE='null', while numeric fields print bare and default to 0.
                return "Buslinelist{" +
                        "ID=" + ID +
                        ", SENDTYPE=" + SENDTYPE +
                        ", LINECODE='" + LINECODE + '\'' +
                        ", LINENAME='" + LINENAME + '\'' +
                        ", ISANNULUS=" + ISANNULUS +
                        ", SCHEDULEMODE=" + SCHEDULEMODE +
                        ", ISOPERATIONS=" + ISOPERATIONS +
                        ", ISLONGTRANSPORT=" + ISLONGTRANSPORT +
                        ", GROUPID=" + GROUPID +
                        ", REMARK='" + REMARK + '\'' +
                        ", LIMITSPEED=" + LIMITSPEED +
                        ", LINELENGTH=" + LINELENGTH +
                        ", SITELIST=" + SITELIST +
                        '}';
            }

            /**
             * Innermost level of the tree; it holds no list of its own, so its toString ends the
             * chain of nested calls.
             */
            public static class Sitelist {

                public String SITECODE;
                public String SITENAME;
                /**
                 * LONGITUDE and LATITUDE start at 0.0 when never set, and the code keeps no
                 * separate marker to tell an unset value from a set zero.
                 */
                public double LONGITUDE;
                public double LATITUDE;
                /**
                 * These four int fields default to 0 and are stored as given, with no range check.
                 */
                public int RADIUS;
                public int DISTANCE;
                public int DIRECTION;
                public int SITENUM;
                public String REMARK;

                public String getREMARK() {
                    return REMARK;
                }

                public void setREMARK(String REMARK) {
                    this.REMARK = REMARK;
                }

                public int getSITENUM() {
                    return SITENUM;
                }

                public void setSITENUM(int SITENUM) {
                    this.SITENUM = SITENUM;
                }

                public int getDIRECTION() {
                    return DIRECTION;
                }

                public void setDIRECTION(int DIRECTION) {
                    this.DIRECTION = DIRECTION;
                }

                public int getDISTANCE() {
                    return DISTANCE;
                }

                public void setDISTANCE(int DISTANCE) {
                    this.DISTANCE = DISTANCE;
                }

                public int getRADIUS() {
                    return RADIUS;
                }

                public void setRADIUS(int RADIUS) {
                    this.RADIUS = RADIUS;
                }

                public double getLATITUDE() {
                    return LATITUDE;
                }

                public void setLATITUDE(double LATITUDE) {
                    this.LATITUDE = LATITUDE;
                }

                public double getLONGITUDE() {
                    return LONGITUDE;
                }

                public void setLONGITUDE(double LONGITUDE) {
                    this.LONGITUDE = LONGITUDE;
                }

                public String getSITECODE() {
                    return SITECODE;
                }

                public void setSITECODE(String SITECODE) {
                    this.SITECODE = SITECODE;
                }

                public String getSITENAME() {
                    return SITENAME;
                }

                public void setSITENAME(String SITENAME) {
                    this.SITENAME = SITENAME;
                }

                @Override
                public String toString() {
                    // Renders the fields in declaration order, quoting the three String fields, so
                    // a Sitelist with only SITENUM=3 set prints SITECODE='null', ..., SITENUM=3,
                    // REMARK='null'.
                    return "Sitelist{" +
                            "SITECODE='" + SITECODE + '\'' +
                            ", SITENAME='" + SITENAME + '\'' +
                            ", LONGITUDE=" + LONGITUDE +
                            ", LATITUDE=" + LATITUDE +
                            ", RADIUS=" + RADIUS +
                            ", DISTANCE=" + DISTANCE +
                            ", DIRECTION=" + DIRECTION +
                            ", SITENUM=" + SITENUM +
                            ", REMARK='" + REMARK + '\'' +
                            '}';
                }
            }
        }
    }
}
