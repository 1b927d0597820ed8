/*
 * Holds one page of the vehicle-list reply that HttpServer.GetCarlistbean parses with Gson; every
 * public field is filled by exact name match with a JSON key, and keys without a matching field
 * are ignored. The root wraps PARAM, whose ERRORCODE decides whether the caller gets this object
 * or null, and whose CARINFOS list holds one Carinfos per vehicle record. The getters and setters
 * only read or replace the fields, with no copying.
 */
package com.welvorix.webservice;

import java.util.Arrays;
import java.util.List;

public class Carlistbean {

	public int MSGTYPE;
	
	public int TRANSNO ;
	
	public Param PARAM;
	public int getMSGTYPE() {
		return MSGTYPE;
	}

	public void setMSGTYPE(int mSGTYPE) {
		MSGTYPE = mSGTYPE;
	}

	public int getTRANSNO() {
		return TRANSNO;
	}

	public void setTRANSNO(int tRANSNO) {
		TRANSNO = tRANSNO;
	}

	public Param getPARAM() {
		return PARAM;
	}

	public void setPARAM(Param pARAM) {
		PARAM = pARAM;
	}

	@Override
	public String toString() {
		return "Carinfosbean [MSGTYPE=" + MSGTYPE + ", TRANSNO=" + TRANSNO
				+ ", PARAM=" + PARAM + "]";
	}

	public static class Param{
		
		/**
		 * GetCarlistbean logs VEHICLELICENSE of every entry before it checks ERRORCODE, so a
		 * missing CARINFOS key leads to a NullPointerException that the caller's catch turns into
		 * null.
		 */
		public List<Carinfos> CARINFOS;
		
		public int ERRORCODE;
		
		/**
		 * Both counters are taken from the reply as sent; nothing here ties PAGEINDEX to the
		 * requested page or checks CARINFOCOUNT against CARINFOS.size().
		 */
		public int PAGEINDEX;
		
		public int CARINFOCOUNT;
		
		

		public List<Carinfos> getCARINFOS() {
			return CARINFOS;
		}

		public void setCARINFOS(List<Carinfos> cARINFOS) {
			CARINFOS = cARINFOS;
		}

		public int getERRORCODE() {
			return ERRORCODE;
		}

		public void setERRORCODE(int eRRORCODE) {
			ERRORCODE = eRRORCODE;
		}

		public int getPAGEINDEX() {
			return PAGEINDEX;
		}

		public void setPAGEINDEX(int pAGEINDEX) {
			PAGEINDEX = pAGEINDEX;
		}

		public int getCARINFOCOUNT() {
			return CARINFOCOUNT;
		}

		public void setCARINFOCOUNT(int cARINFOCOUNT) {
			CARINFOCOUNT = cARINFOCOUNT;
		}

		@Override
		public String toString() {
			return "Param [CARINFOS=" + CARINFOS + ", ERRORCODE=" + ERRORCODE
					+ ", PAGEINDEX=" + PAGEINDEX + ", CARINFOCOUNT="
					+ CARINFOCOUNT + "]";
		}

		
		/**
		 * One vehicle record; GetCarlistbean reads only VEHICLELICENSE, the rest is carried for
		 * callers.
		 */
		public static class Carinfos{
			
			public String TYPENAME;
			
			public String UAPPORT;

			/**
			 * These two must be JSON arrays in the reply; a plain string under either key makes
			 * Gson throw, and GetCarlistbean then returns null.
			 */
			public String[] NAME;
			
			public String[] MANUALLIST;
			
			public int GROUPID;
			
			/**
			 * Primitive fields keep 0 when their key is absent, so a 0 here cannot be told apart
			 * from a missing value.
			 */
			public int VEHICLEID; 
			
			public String VEHICLELICENSE;
			
			public int PLATECOLORID; 
			
			public String UAPIP;
			
			public int CHANNELNUM;
			
			public String PLATECOLOR;
			
			public int VIDEOPORT;
			
			public String VEHICLETYPEID;
			
			

			public String getTYPENAME() {
				return TYPENAME;
			}

			public void setTYPENAME(String tYPENAME) {
				TYPENAME = tYPENAME;
			}

			public String getUAPPORT() {
				return UAPPORT;
			}

			public void setUAPPORT(String uAPPORT) {
				UAPPORT = uAPPORT;
			}

			public String[] getNAME() {
				return NAME;
			}

			public void setNAME(String[] nAME) {
				NAME = nAME;
			}

			public String[] getMANUALLIST() {
				return MANUALLIST;
			}

			public void setMANUALLIST(String[] mANUALLIST) {
				MANUALLIST = mANUALLIST;
			}

			public int getGROUPID() {
				return GROUPID;
			}

			public void setGROUPID(int gROUPID) {
				GROUPID = gROUPID;
			}

			public int getVEHICLEID() {
				return VEHICLEID;
			}

			public void setVEHICLEID(int vEHICLEID) {
				VEHICLEID = vEHICLEID;
			}

			public String getVEHICLELICENSE() {
				return VEHICLELICENSE;
			}

			public void setVEHICLELICENSE(String vEHICLELICENSE) {
				VEHICLELICENSE = vEHICLELICENSE;
			}

			public int getPLATECOLORID() {
				return PLATECOLORID;
			}

			public void setPLATECOLORID(int pLATECOLORID) {
				PLATECOLORID = pLATECOLORID;
			}

			public String getUAPIP() {
				return UAPIP;
			}

			public void setUAPIP(String uAPIP) {
				UAPIP = uAPIP;
			}

			public int getCHANNELNUM() {
				return CHANNELNUM;
			}

			public void setCHANNELNUM(int cHANNELNUM) {
				CHANNELNUM = cHANNELNUM;
			}

			public String getPLATECOLOR() {
				return PLATECOLOR;
			}

			public void setPLATECOLOR(String pLATECOLOR) {
				PLATECOLOR = pLATECOLOR;
			}

			public int getVIDEOPORT() {
				return VIDEOPORT;
			}

			public void setVIDEOPORT(int vIDEOPORT) {
				VIDEOPORT = vIDEOPORT;
			}

			

			public String getVEHICLETYPEID() {
				return VEHICLETYPEID;
			}

			public void setVEHICLETYPEID(String vEHICLETYPEID) {
				VEHICLETYPEID = vEHICLETYPEID;
			}

			/**
			 * Arrays.toString prints the array elements, e.g. [a, b], where plain concatenation
			 * would print only the array's type and hash; a null array prints null.
			 */
			@Override
			public String toString() {
				return "Carinfos [TYPENAME=" + TYPENAME + ", UAPPORT="
						+ UAPPORT + ", NAME=" + Arrays.toString(NAME)
						+ ", MANUALLIST=" + Arrays.toString(MANUALLIST)
						+ ", GROUPID=" + GROUPID + ", VEHICLEID=" + VEHICLEID
						+ ", VEHICLELICENSE=" + VEHICLELICENSE
						+ ", PLATECOLORID=" + PLATECOLORID + ", UAPIP=" + UAPIP
						+ ", CHANNELNUM=" + CHANNELNUM + ", PLATECOLOR="
						+ PLATECOLOR + ", VIDEOPORT=" + VIDEOPORT
						+ ", VEHICLETYPEID=" + VEHICLETYPEID + "]";
			}
		}

	}
}
