/*
 * Holds a group-list reply: HttpServer.GetCarGroups hands the decoded JSON to Gson, which fills
 * these public fields by matching each JSON key to a field name exactly, so renaming a field
 * breaks the mapping. The nesting follows the reply: the root carries MSGTYPE, TRANSNO and PARAM,
 * PARAM carries ERRORCODE and GROUPLIST, and each Grouplist entry is one group record.
 */
package com.welvorix.webservice;

import java.util.List;

public class Cargroupbean {

	public int MSGTYPE;
	
	public int TRANSNO ;
	
	/**
	 * Left null when the reply has no PARAM key; GetCarGroups then throws inside its try and
	 * returns null.
	 */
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
		return "Carlistbean [MSGTYPE=" + MSGTYPE + ", TRANSNO=" + TRANSNO
				+ ", PARAM=" + PARAM + "]";
	}



	public static class Param{

		public int ERRORCODE;
		
		/**
		 * GetCarGroups walks this list before it checks ERRORCODE, so a reply without GROUPLIST
		 * also ends in null.
		 */
		public List<Grouplist> GROUPLIST;
		
		
		
		public int getERRORCODE() {
			return ERRORCODE;
		}



		public void setERRORCODE(int eRRORCODE) {
			ERRORCODE = eRRORCODE;
		}

		public List<Grouplist> getGROUPLIST() {
			return GROUPLIST;
		}

		public void setGROUPLIST(List<Grouplist> gROUPLIST) {
			GROUPLIST = gROUPLIST;
		}



		@Override
		public String toString() {
			return "Param [ERRORCODE=" + ERRORCODE + ", GROUPLIST=" + GROUPLIST
					+ "]";
		}

		public static class Grouplist{
			
			public int GROUPTYPE;

			public int GROUPID;

			public int PARENTID;

			public String GROUPNAME;

			public int getGROUPTYPE() {
				return GROUPTYPE;
			}

			public void setGROUPTYPE(int gROUPTYPE) {
				GROUPTYPE = gROUPTYPE;
			}

			public int getGROUPID() {
				return GROUPID;
			}

			public void setGROUPID(int gROUPID) {
				GROUPID = gROUPID;
			}

			public int getPARENTID() {
				return PARENTID;
			}

			public void setPARENTID(int pARENTID) {
				PARENTID = pARENTID;
			}

			public String getGROUPNAME() {
				return GROUPNAME;
			}

			public void setGROUPNAME(String gROUPNAME) {
				GROUPNAME = gROUPNAME;
			}

			@Override
			public String toString() {
				return "Grouplist [GROUPTYPE=" + GROUPTYPE + ", GROUPID="
						+ GROUPID + ", PARENTID=" + PARENTID + ", GROUPNAME="
						+ GROUPNAME + "]";
			}
			
			

		}

	}
}
