/*
 * Handles person data for the subscriber. One server call records an audit event for a set of
 * person extensions and returns a two-element status array built from the first response row. The
 * other methods open a new PersonDetailDBHandler or PersonDBHandler on each call for local
 * lookups, updates and deletes. getEventMap supplies display text for audit event codes, and two
 * of its labels depend on whether the subscriber is a school type.
 */
package com.elvania.and.pml.sub.service;

import android.content.Context;

import com.elvania.and.common.exception.ApplicationException;
import com.elvania.and.common.service.CommonService;
import com.elvania.and.common.vo.AppGenericData;
import com.elvania.and.common.vo.PersonExtnData;
import com.elvania.and.common.vo.ResponseVO;
import com.elvania.and.common.vo.RowVO;
import com.elvania.and.pml.common.util.PMLAppCache;
import com.elvania.and.pml.sub.db.handler.PersonDBHandler;
import com.elvania.and.pml.sub.db.handler.PersonDetailDBHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PersonService extends CommonService {
	
    public PersonService (Context ctx) {
        super(ctx);
    }

    /*
     * Marks the given persons (or the subscriber when no list is given) with the audit event on the server
     */    
    public String[] processMarkAbsenteeWithServer(ArrayList<PersonExtnData> markedPersonList, long startTime, long endTime, String status) throws ApplicationException{
		AppGenericData appGenericData = PMLAppCache.getSubscriberConfig(context);

		Map<String,String> parameterMap = this.createRequestObject(appGenericData);
		parameterMap.put("fromDate", String.valueOf(startTime));
		parameterMap.put("toDate", String.valueOf(endTime));
		parameterMap.put("auditEvent", status);
		
		// personExtnIds is the list's ids joined by "~", so ids 5, 9 and 12 give "5~9~12". A null
		// list sends the subscriber's own personId with an empty personExtnIds, while an empty
		// list sends neither a personId nor any extension ids.
		String personExtnIds = "";
		if(markedPersonList != null){
			for(int i =0; markedPersonList.size() > i; i++){
				if(i == 0 ){
					personExtnIds = String.valueOf(markedPersonList.get(i).getPersonExtnId());
				}else{
					personExtnIds += "~" + markedPersonList.get(i).getPersonExtnId();
				}
			}
		}else{
			parameterMap.put("personId", String.valueOf(appGenericData.getSubscriberPersonId()));
		}
		
		 parameterMap.put("personExtnIds", String.valueOf(personExtnIds));
		 
		 ResponseVO responseVO = this.processServerRequestInSyncMode(parameterMap, "a1011", "s1091");
		 RowVO rowvo = (responseVO != null && responseVO.getTable() != null && responseVO.getTable().size() > 0) ?
		              responseVO.getTable().get(0) : null;
		 
		 // Starts as status "N" with an error message. When the server returns a row, both entries
		 // are replaced by that row's "status" and "Result" values, even if those values are null.
		 String [] markedPersonStatusArry = {"N", "Error occurred while marking absentee"};             
		 if(rowvo != null){
			 markedPersonStatusArry[0] = rowvo.get("status");
			 markedPersonStatusArry[1] = rowvo.get("Result");
		 }
		 
		return markedPersonStatusArry;
    }
    
    public ArrayList<PersonExtnData> getPersonRecordsWithDetailsFromDB(String personType){
		PersonDetailDBHandler personDetailDBHandler = new PersonDetailDBHandler(context);
		return personDetailDBHandler.getPersonRecordsWithDetailsFromDB(personType);
    }
    
    public PersonExtnData getPersonDetailFromDb(String personName){
    	// Splits on single spaces: "Ann Marie Lee" gives first Ann, middle Marie and last Lee,
    	// while "Ann Lee" gives middle Lee and an empty last name. Words after the third are
    	// dropped, and repeated spaces produce empty parts.
    	String [] strArray = personName.split(" ");
		String fname = strArray.length > 0 ? strArray[0] : "";
		String mName = strArray.length > 1 ? strArray[1] : "";
		String lName = strArray.length > 2 ? strArray[2] : "";
		PersonDetailDBHandler personDetailDBHandler = new PersonDetailDBHandler(context);
		return personDetailDBHandler.getPersonRecordWithDetail(fname, mName, lName);
    }
    
    public PersonExtnData getPersonRecordWithID(String personType, int personId){
    	PersonDetailDBHandler personDetailDBHandler = new PersonDetailDBHandler(context);
		return personDetailDBHandler.getPersonRecordWithID(personType, personId);
    }
    
    public ArrayList<String> getPersonNamesFromDB(String filter){
        PersonDetailDBHandler personDetailDBHandler = new PersonDetailDBHandler(context);
        return personDetailDBHandler.getPersonNamesFromDB(filter);
    }
    
    public void deletePersonDetailFromDb(String personType){
    	PersonDetailDBHandler personDetailDBHandler = new PersonDetailDBHandler(context);
		personDetailDBHandler.deletePersonDetailFromDb(personType);
    }
    
    public boolean isPersonExtDataExits(int personId){    	
    	PersonDBHandler personDBHandler = new PersonDBHandler(context);
    	return personDBHandler.isPersonExtDataExits(personId);
    }
    
	public ArrayList<PersonExtnData> getPersonExtnListFromDB(int personId) {
		PersonDBHandler personHandler = new PersonDBHandler(this.context);
		return personHandler.getPersonExtnListFromDB(personId);
	}    
	
	public HashMap<Integer, String> getPersonExtnMapFromDB(int personId) {
		PersonDBHandler personHandler = new PersonDBHandler(this.context);
		return personHandler.getPersonExtnMapFromDB(personId);		
	}	
	
	public PersonExtnData getPersonExtnDataFromDB(int personExtId) {
		PersonDBHandler personHandler = new PersonDBHandler(this.context);
		return personHandler.getPersonExtnDataFromDB(personExtId);
	}

	/**
	 * Builds a new map on every call that maps audit event codes to display text. Only OFFBOARD
	 * and DROPSTRD change with isSchoolType, switching between school and office wording.
	 */
	public HashMap<String,String> getEventMap(boolean isSchoolType){
			HashMap<String,String> eventMap = new HashMap<String,String>();
			eventMap.put("PICKEDUP", "Picked up from pickup point");
			eventMap.put("OFFBOARD", isSchoolType ? "Reached to school" : "Reached to office");
			eventMap.put("ONBOARD", "Onboarded in a vehicle.");
			eventMap.put("DROPSTRD", isSchoolType ? "Drop started from school" : "Drop started from office");
			eventMap.put("DROPPED", "Dropped at drop point");
			eventMap.put("ABSENT", "Absentee marked");
			eventMap.put("NOPICKUP", "No pickup marked");
			eventMap.put("NODROP", "No drop marked");
			eventMap.put("EXCP", "Attendance marked in a vehicle.");
			eventMap.put("PKNOTIF", "Pre pickup notification");
			eventMap.put("DRNOTIF", "Pre drop notification");
			eventMap.put("NOTPIC", "Not picked up from pickup point");
			eventMap.put("NOTDRP", "Not dropped at drop point");
			eventMap.put("NOTONB", "Not onboarded in a vehicle");
			eventMap.put("NOSHOW", "No show marked");
			return eventMap;
	}

	public void updatePersonExtName(int personExtnId, String newPersonName, String division){
		PersonDBHandler personHandler = new PersonDBHandler(this.context);
		personHandler.updatePersonExtName(personExtnId, newPersonName, division);
	}

}
