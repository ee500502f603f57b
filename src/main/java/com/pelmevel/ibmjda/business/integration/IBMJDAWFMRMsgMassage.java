/*
 * Converts a workforce labor forecast XML message into a MultiApi document that holds one
 * manageNodeCost call for each 24-hour interval of the message horizon and one createResourcePool
 * or changeResourcePool call for each of the two measures. massageWFMRForecast is the entry point.
 * It validates the configured service slot group, reads the measures, checks the existing pools,
 * fills weekly slot-capacity maps and interval cost buckets from the metrics, and then writes the
 * API elements. The steps share instance fields: env, wfmrMeasures, the two pool flags,
 * serviceSlotToUse and serviceSlotGrpIdToUse. Later steps read these fields, and nothing resets
 * them, so one message is handled per instance.
 */
package com.pelmevel.ibmjda.business.integration;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.shared.dbclasses.YFS_Service_Slot_GroupDBHome;
import com.pelmevel.shared.dbi.YFS_Service_Slot_Group;
import com.pelmevel.yfc.date.YDate;
import com.pelmevel.yfc.date.YTime;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dblayer.PLTQueryBuilder;
import com.pelmevel.yfc.dblayer.YFCDBContext;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogLevel;
import com.pelmevel.yfc.util.YFCConfigurator;
import com.pelmevel.yfc.util.YFCDoubleUtils;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class IBMJDAWFMRMsgMassage
{
	/**
	 * A single logger shared by every instance, used for debug dumps of the API inputs and for
	 * warnings about skipped metrics.
	 */
	private static YFCLogCategory LOG = YFCLogCategory.instance(IBMJDAWFMRMsgMassage.class) ;
	/**
	 * massageWFMRForecast assigns this before any lookup, and getResourcePoolListForWFMR and
	 * populateOrgAvailableServiceSlots pass it to invokeAPI, so it must be set before those
	 * methods are called.
	 */
	public YFSEnvironment env=null;
	
	//MultiApi XML constants
	public static final String E_API_MULTI_API = "MultiApi";	
	public static final String E_API = "API";
	public static final String E_INPUT = "Input";
	public static final String A_API_NAME = "Name";
	public static final String V_API_NAME_MANAGENODECOST = "manageNodeCost";
	public static final String V_API_NAME_CREATERESOURCEPOOL = "createResourcePool";
	public static final String V_API_NAME_CHANGERESOURCEPOOL = "changeResourcePool";

	//manageNodeCost API constants
	public static final String E_NODECOST = "NodeCost";	
	public static final String A_CURRENCY_CODE = "currencyCode";
	public static final String A_MANAGE = "Manage";
	public static final String A_COST_CURRENCY = "CostCurrency";
	public static final String A_OPERATION = "Operation";	
	public static final String A_NODE = "Node";
	
	//constants to get Resource Pool list
	public static final String API_GET_SERVICE_SLOT_GROUP_LIST = "getServiceSlotGroupList";
	public static final String API_GET_RESOURCE_POOL_LIST = "getResourcePoolList";

	/**
	 * Substrings searched for in measure names: a name containing "Rel" gives the RELEASE unit of
	 * measure, and one containing "Item" counts as UNIT when an existing pool is checked.
	 */
	public static final String WFMR_ATTR_TOKEN_REL = "Rel";
	public static final String WFMR_ATTR_TOKEN_ITEM = "Item";
	
	//resourcePools constants
	public static final String E_RESOURC_POOL = "ResourcePool";	
	public static final String ATTR_CAPACITY_ORGANIZATION_CODE = "CapacityOrganizationCode";	
	public static final String ATTR_NODE = "Node";	
	public static final String ATTR_ITEM_GROUP_CODE = "ItemGroupCode";	
	public static final String ATTR_RESOURCE_POOL_ID = "ResourcePoolId";	
	public static final String ATTR_CAPACITY_UNIT_OF_MEASURE = "CapacityUnitOfMeasure";		
	public static final String ATTR_LABOR_CAPACITY = "laborCapacity";	
	public static final String ATTR_TIME_HORIZON = "timeHorizon";
	public static final String ATTR_ENTERPRISE = "enterprise";	
	public static final String ATTR_LOCATION = "location";	
    
	public static final String ATTR_CALCULATED_COST = "CalculatedCost";	
	public static final String ATTR_COST_CURRENCY = "CostCurrency";
	public static final String ATTR_EFFECTIVE_END_DATE = "EffectiveEndDate";
	public static final String ATTR_EFFECTIVE_START_DATE = "EffectiveStartDate";
	public static final String ATTR_ORGANIZATION_CODE = "OrganizationCode";
	public static final String ATTR_ORGANIZATION_KEY = "OrganizationKey";
	public static final String ATTR_CALLING_ORGANIZATION_CODE = "CallingOrganizationCode";		
	public static final String ATTR_PURPOSE = "Purpose";		
	public static final String ATTR_ALL_REGIONS_SERVICED= "AllRegionsServiced";
	public static final String ATTR_PROVIDER_ORGANIZATION_CODE= "ProviderOrganizationCode";
	public static final String ATTR_RESOURCE_POOL_DESCRIPTION= "ResourcePoolDescription";
	public static final String ATTR_RESOURCE_POOL_KEY= "ResourcePoolKey";
	public static final String ATTR_SERVICE_SLOT_GROUPID= "ServiceSlotGroupId";	
	public static final String E_EFFECTIVE_DATE_RANGES= "EffectiveDateRanges";
	public static final String ATTR_EFFECTIVE_DATE_RANGE= "EffectiveDateRange";
	public static final String E_CAPACITIES_PER_SLOT= "CapacitiesPerSlot";
	public static final String ATTR_CAPACITY_PER_SLOT= "CapacityPerSlot";
	public static final String ATTR_START_TIME= "StartTime";
	public static final String ATTR_END_TIME= "EndTime";
	public static final String ATTR_SUNDAY_CAPACITY= "SundayCapacity";
	public static final String ATTR_MONDAY_CAPACITY= "MondayCapacity";
	public static final String ATTR_TUESDAY_CAPACITY= "TuesdayCapacity";
	public static final String ATTR_WEDNESDAY_CAPACITY= "WednesdayCapacity";
	public static final String ATTR_THURSDAY_CAPACITY= "ThursdayCapacity";
	public static final String ATTR_FRIDAY_CAPACITY= "FridayCapacity";
	public static final String ATTR_SATURDAY_CAPACITY= "SaturdayCapacity";	
	public static final String E_RESOURCE_POOL_ATT_LIST= "ResourcePoolAttributeList";	
	public static final String E_RESOURCE_POOL_ATT= "ResourcePoolAttribute";	
	
	//WFMR measure XML constants
    public static final String E_MEASURES="measures";
    public static final String E_MEASURE="measure";
	
	// ServiceSlotgroup element and attribute constant names
	public static final String E_SERVICE_SLOT_LIST ="ServiceSlotList";
	public static final String E_SERVICE_SLOT = "ServiceSlot";
	public static final String E_SERVICE_SLOT_GROUP ="ServiceSlotGroup";
	
	// labor records IN XML constants
    public static final String E_LABOR_FORECAST="laborForecast";
	public static final String E_METRIC="metric";

	//Global variables
	private boolean shipResourcePoolExist = false;
	private boolean pickResourcePoolExist= false;
	/**
	 * Holds the measure names in message order. Each name is also the metric attribute read for
	 * capacity and the key of the outer capacity map, so index 0 and index 1 must both be filled
	 * before those reads.
	 */
	private ArrayList<String> wfmrMeasures = new ArrayList<String>();
	/**
	 * The length of each cost interval, in hours. For a horizon whose end is exactly 48 hours
	 * after its start, intervals begin at 0, 24 and 48 hours, because the loop includes the end.
	 */
	private double nodeCostInterval = 24.0;
	/**
	 * Maps each service slot start time to its end time. populateOrgAvailableServiceSlots fills
	 * it, and it supplies EndTime for every CapacityPerSlot element.
	 */
	private TreeMap<YTime,YTime> serviceSlotToUse=new TreeMap<YTime,YTime>();
	/**
	 * The configuration key whose value must name a service slot group that exists in the
	 * database; it is checked at the start of massageWFMRForecast.
	 */
	private static final String WFMR_SERVICE_SLOT_GROUP_ID_PROP ="ibmjda.integration.apis.WfmrIntegration.serviceSlotGroupId";
	private String serviceSlotGrpIdToUse=null;
	/**
	 * A single API handle for all instances, created once in the static block below and used by
	 * both invokeAPI overloads.
	 */
	private static YIFApi api;
	
	
	static {
		// If the factory throws, only the message is logged and api stays null for every later
		// invokeAPI call.
		try {
			api = YIFClientFactory.getInstance().getApi();
		} catch (Exception excp) {
			
			LOG.log(YFCLogLevel.ERROR, excp.getMessage());
		}		
	}
	
	/**
	 * Holds the capacity totals per day of week for one slot start time within one week of one
	 * measure. All seven days start at 0.0, so addCapacity can always add to an existing value.
	 */
	private class	ServiceSlot {
		
	    Map<String,Double> serviceSlotWeek = new HashMap<String,Double>();
	    ServiceSlot(){
			serviceSlotWeek.put("Sunday", 0.0);
			serviceSlotWeek.put("Monday", 0.0);
			serviceSlotWeek.put("Tuesday", 0.0);
			serviceSlotWeek.put("Wednesday", 0.0);
			serviceSlotWeek.put("Thursday", 0.0);
			serviceSlotWeek.put("Friday", 0.0);
			serviceSlotWeek.put("Saturday", 0.0);
	    	
	    }
	    
	    /**
	     * Adds the value to the running total for that day, using 1 for Sunday up to 7 for
	     * Saturday. For example, Monday metrics of 5 and 3 give Monday 8.0. A number outside 1 to
	     * 7 maps to a name that is not a key, and unboxing the null total then throws
	     * NullPointerException.
	     */
	    private void addCapacity(int dayOfWeek,Double capValue){
	    	String strDayOfWeek =getDayOfWeekString(dayOfWeek);
	    	Double totalCapValue=serviceSlotWeek.get(strDayOfWeek);
	    	serviceSlotWeek.put(strDayOfWeek, totalCapValue + capValue);   	
	    }
	    
	    /**
	     * Prints each day and its total to standard output in HashMap order, which is not week
	     * order.
	     */
	    private void printServiceSlot(){	    	
	    	for(Object key:serviceSlotWeek.keySet()){
	    		System.out.println("DayOfWeek : " + key.toString() + " Value : " + serviceSlotWeek.get(key));
	    		
	    	}
	    }
	    /**
	     * Numbering runs from 1 for Sunday to 7 for Saturday. Any other number returns the initial
	     * value of day, which matches none of the seven keys.
	     */
	    private String getDayOfWeekString(int value){
	    	String day="";
	    	switch (value) {
	    	case 1: 	day = "Sunday"; break;
	    	case 2: 	day = "Monday"; break;
	    	case 3: 	day = "Tuesday"; break;
	    	case 4: 	day = "Wednesday"; break;
	    	case 5: 	day = "Thursday"; break;
	    	case 6: 	day = "Friday"; break;
	    	case 7: 	day = "Saturday"; break;
	    	}
	    	
	    	return day;	    	
	    }
	}
	
	/**
	 * Holds one cost interval. It sums the laborCost of every metric whose timestamp falls in the
	 * interval and counts those metrics, and the average becomes CalculatedCost.
	 */
	private class NodeCost {
		
		private YTimestamp startDateTime=null;
		private YTimestamp endDateTime=null;
		private double costSum=0.0;
		private double numOfCostRecords=0.0;
				
		/**
		 * The first call simply stores the value; after that only an equal or earlier timestamp
		 * replaces it, so the earliest one is kept.
		 */
		private void setStartDate ( YTimestamp dateTime) {
			if (this.startDateTime==null)
				this.startDateTime=dateTime;
			else
				if(dateTime.compareTo(startDateTime) <= 0)
					this.startDateTime=dateTime;
		}
		
		/**
		 * The first call stores the value; after that only an equal or later timestamp replaces
		 * it, so the latest one is kept.
		 */
		private void setEndDate (YTimestamp dateTime) {
			if (this.endDateTime==null)
				this.endDateTime=dateTime;
			else
				if(dateTime.compareTo(endDateTime) >= 0 )
					this.endDateTime=dateTime;
		}
		
		/**
		 * Despite the setter name, this adds to the running sum instead of replacing it.
		 */
		private void setCostSum (Double cSum) {
			this.costSum += cSum;
		}
		
		private void numRecordsIncr () {
			this.numOfCostRecords += 1.0;
		}
		
		/**
		 * The average is rounded to six decimals; for example, costs of 10, 20 and 30 give 60 / 3
		 * = 20.0. A zero sum, including the case with no records, returns 0.0, which also avoids
		 * dividing by a zero count.
		 */
		private double getAverageNodeCost() {
			if (this.costSum != 0.0)
				return (YFCDoubleUtils.roundOff((this.costSum / this.numOfCostRecords ),6));
			else return 0.0;
		}
	}	

	
	/**
	 * Looks up the resource pools for this node and enterprise in item group PROD and returns the
	 * API output unchanged. The lookup runs through the env field.
	 */
	public YFCDocument getResourcePoolListForWFMR(YFCDocument docInXML, String nodeCode, String enterpriseCode) throws Exception{
		
		YFCDocument getResourcePoolListInput =YFCDocument.createDocument(E_RESOURC_POOL);
		YFCElement eleInputForGet = getResourcePoolListInput.getDocumentElement();
		
		eleInputForGet.setAttribute(ATTR_CAPACITY_ORGANIZATION_CODE, enterpriseCode);
		eleInputForGet.setAttribute(ATTR_NODE, nodeCode);
		eleInputForGet.setAttribute(ATTR_ITEM_GROUP_CODE, "PROD");
				
		String templateStr = "<ResourcePools>" + 
				"<ResourcePool CapacityOrganizationCode=\"\" CapacityUnitOfMeasure=\"\" Node=\"\" ResourcePoolId=\"\"/>" + 
				"</ResourcePools>";  
		
		// The template limits the output to the attributes used when checking pools, and is
		// cleared after the call, whether it returns or throws.
		LOG.debug("docInXML = " + getXMLString(getResourcePoolListInput.getDocument()));

		YFCDocument getResourcePoolListOutput = YFCDocument.getDocumentFor(invokeAPI(env, YFCDocument.getDocumentFor(templateStr).getDocument(), API_GET_RESOURCE_POOL_LIST, getResourcePoolListInput.getDocument()));
		
		return getResourcePoolListOutput ;		
	}
	
	/**
	 * Returns true when some measure contains the delivery method and also carries the token for
	 * the pool's unit: RELEASE needs "Rel", UNIT needs "Item". For example, a measure named
	 * ShipRel matches ("Ship", "RELEASE"). Any other unit value, or no match, gives false.
	 */
	public boolean checkResourcePoolUOM(String rpDeliverMethod,String rpUOM) {

		for(int i=0;i < wfmrMeasures.size();i++){					
		
			if(wfmrMeasures.get(i).contains(rpDeliverMethod)){
				if(rpUOM.equals("RELEASE") && wfmrMeasures.get(i).contains(WFMR_ATTR_TOKEN_REL)){
					return true;					
				}else
					if(rpUOM.equals("UNIT") && wfmrMeasures.get(i).contains(WFMR_ATTR_TOKEN_ITEM)){
						return true;						
					}
			}
		}		
		return false;
	}
	
	/**
	 * The match is case-sensitive and can occur anywhere in the name. A name with neither token
	 * still yields UNIT.
	 */
	public String getWFMRResourcePoolUOM(String wfmrCapacityAttr) {
		if(wfmrCapacityAttr.contains(WFMR_ATTR_TOKEN_REL))
			return "RELEASE";
		else
			return "UNIT";
		
	}
		
	/**
	 * Scans the node's existing pools. Only the ids nodeCode_RP1 and nodeCode_RP2 are examined,
	 * against the Ship and Pick measures respectively. A matching unit sets the flag; a mismatch
	 * throws YFS10363 and stops the whole massage before any output is built. Pools with other ids
	 * are ignored.
	 */
	public void checkWFMRresoucePoolexistence(YFCDocument docInXML, String nodeCode, String enterpriseCode) throws Exception{
		
		YFCDocument getResourcePoolListOutput=getResourcePoolListForWFMR(docInXML,nodeCode,enterpriseCode);
		
		for (YFCElement resPoolRec : getResourcePoolListOutput.getDocumentElement().getChildren()) 
		{
			//Checking the first WFMR RP
			if(resPoolRec.getAttribute(ATTR_RESOURCE_POOL_ID).equals(nodeCode + "_RP1")){
				
				if(checkResourcePoolUOM("Ship",resPoolRec.getAttribute(ATTR_CAPACITY_UNIT_OF_MEASURE)))
						shipResourcePoolExist=true;
				else{
					YFCException ex = new YFCException("YFS10363");
					ex.setAttribute("Error Message: ","CapacityUOM of the existing resourcePoolID=" + nodeCode + "_RP1" + " with DeliveryMethod=Ship doesn't match the incoming CapacityUOM");				
					throw ex;																									
				}
			}else
				
			//Checking the second WFMR RP	
			if(resPoolRec.getAttribute(ATTR_RESOURCE_POOL_ID).equals(nodeCode + "_RP2")){	
				
				if(checkResourcePoolUOM("Pick",resPoolRec.getAttribute(ATTR_CAPACITY_UNIT_OF_MEASURE)))
					pickResourcePoolExist=true;
				else{
					YFCException ex = new YFCException("YFS10363");
					ex.setAttribute("Error Message: ","CapacityUOM of the existing resourcePoolID=" + nodeCode + "_RP2" + " with DeliveryMethod=Pick doesn't match the incoming CapacityUOM");				
					throw ex;										
				}				
			}
		}
	}
		
	/**
	 * The range for a week runs from its start date to six days later, capped at the horizon end
	 * date. For example, a week starting on day D ends on D+6, unless the horizon ends on an
	 * earlier day.
	 */
	public YDate findRpEndEffectiveDate(YDate startEffectiveDate, YFCDocument docInXML){

		YDate wfmrMsgHorizonEndDate=YDate.newDate(docInXML.getDocumentElement().
				getChildElement(ATTR_LABOR_CAPACITY).getChildElement(ATTR_TIME_HORIZON).
				getChildElement("endDate").getNodeValue());
			YDate endofweekDate=YDate.newDate(startEffectiveDate,6);
			if(endofweekDate.lte(wfmrMsgHorizonEndDate))
				return endofweekDate;
			else
				return 	wfmrMsgHorizonEndDate;
	}
	
	/**
	 * Returns the built MultiApi document. The only APIs invoked here are the lookups for resource
	 * pools and service slots; the manageNodeCost and resource pool calls are only written as
	 * elements.
	 */
	public Document massageWFMRForecast(YFSEnvironment yfsEnv,Document inXML) throws Exception
	{
		// A missing property, or one still holding the placeholder text shown (compared without
		// case), is treated as not configured and rejected with YFS10001.
		serviceSlotGrpIdToUse = YFCConfigurator.getInstance().getProperty(WFMR_SERVICE_SLOT_GROUP_ID_PROP);
				
		// if the property is not configured
		if(serviceSlotGrpIdToUse == null || serviceSlotGrpIdToUse.equalsIgnoreCase("<ServiceSlotGroupId create for WFMR Integration>")){
			
			YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("Error Message: ","ibmjda.integration.apis.WfmrIntegration.serviceSlotGroupId property is not configured");				
			throw ex;										
			
		}

		//Check if the property has a right value
	    PLTQueryBuilder sql = new PLTQueryBuilder(true);

	    // Checks that the group id exists in the database. A null result means the configured
	    // value is unknown, and the method throws before reading the message.
	    sql.appendString("SERVICE_SLOT_GROUP_ID", "=", serviceSlotGrpIdToUse);
	    YFS_Service_Slot_Group serviceSlotGroup =YFS_Service_Slot_GroupDBHome.getInstance().selectWithWhere((YFCDBContext)yfsEnv, sql);
	    
	    if(serviceSlotGroup==null){
	    	YFCException ex = new YFCException("YFS10001");
			ex.setAttribute("Error Message: ","ibmjda.integration.apis.WfmrIntegration.serviceSlotGroupId property assigned value that doesn't exist in DB");				
			throw ex;						
	    }
	    String nodeCode="";
	    String enterpriseCode="";
		// The cost intervals, keyed and ordered by interval start, so floorKey can find the
		// interval that contains a metric timestamp.
		TreeMap<YTimestamp,NodeCost> nodeCostTreeMap = new TreeMap<YTimestamp,NodeCost>();
		// Nested maps of measure name, then week start date, then slot start time, to a
		// ServiceSlot that holds the day totals.
		HashMap<String,TreeMap<YDate,TreeMap<YTime,ServiceSlot>>> wfmrMsgTreeMap = new HashMap<String, TreeMap<YDate,TreeMap<YTime,ServiceSlot>>>();

		// env must be assigned here, before checkWFMRresoucePoolexistence and
		// buildInputForManageNodeCost invoke the lookup APIs.
		env=yfsEnv;
	    YFCDocument docInXML=YFCDocument.getDocumentFor(inXML);
	    // Both values are read from the laborCapacity element. If enterprise or location is
	    // missing, the chained getChildElement calls throw NullPointerException.
	    enterpriseCode=docInXML.getDocumentElement().getChildElement(
	    		ATTR_LABOR_CAPACITY).getChildElement(ATTR_ENTERPRISE).getNodeValue();
		nodeCode=docInXML.getDocumentElement().getChildElement(
				ATTR_LABOR_CAPACITY).getChildElement(ATTR_LOCATION).getNodeValue();
		LOG.debug("docInXML = " + getXMLString(inXML));
		
		// This must run before the pool check and before the map setup below, because both read
		// wfmrMeasures.get(0) and get(1).
		getWfmrMeasures(docInXML);
		
		// Sets the two existence flags used later to choose change or create, or throws on a unit
		// mismatch.
		checkWFMRresoucePoolexistence(docInXML, nodeCode,  enterpriseCode);
		
		//Initializing the treemap
		TreeMap<YDate,TreeMap<YTime,ServiceSlot>> wfmTMapRp1=new TreeMap<YDate,TreeMap<YTime,ServiceSlot>>();
		TreeMap<YDate,TreeMap<YTime,ServiceSlot>> wfmTMapRp2=new TreeMap<YDate,TreeMap<YTime,ServiceSlot>>();
		
	
		// getWfmrMeasures has rejected equal names, so these two puts create two separate entries
		// rather than one overwriting the other.
		wfmrMsgTreeMap.put(wfmrMeasures.get(0), wfmTMapRp1);
		wfmrMsgTreeMap.put(wfmrMeasures.get(1), wfmTMapRp2);
		
		// Fills both capacity maps and the cost intervals from the metrics; the loops below only
		// read them.
		buildInputForManageNodeCost(docInXML,wfmrMsgTreeMap,nodeCostTreeMap);
		
		YFCDocument multiApiDoc= YFCDocument.createDocument(E_API_MULTI_API);

		YFCElement multiApiElem = multiApiDoc.getDocumentElement();
		
		//Create manageNodeCost calls
		for (Map.Entry<YTimestamp,NodeCost> entry : nodeCostTreeMap.entrySet()) {
						
			NodeCost mngCostRecord = entry.getValue();
			
			YFCElement apiElem = multiApiElem.createChild(E_API);
			apiElem.setAttribute(A_API_NAME, V_API_NAME_MANAGENODECOST);
			YFCElement inputElem = apiElem.createChild(E_INPUT);
			YFCElement manageNodeCostInput = inputElem.createChild(E_NODECOST);
			double avgCost=mngCostRecord.getAverageNodeCost();
			manageNodeCostInput.setAttribute(ATTR_CALCULATED_COST, avgCost);
			
			// The currency is optional: CostCurrency is written only when a currencyCode element
			// exists.
			YFCElement costCurrency = docInXML.getDocumentElement().getChildElement(
					ATTR_LABOR_CAPACITY).getChildElement(A_CURRENCY_CODE);
			
			if(costCurrency!=null){
				manageNodeCostInput.setAttribute(ATTR_COST_CURRENCY,costCurrency.getNodeValue());
			}
		
			// The interval end is its start plus nodeCostInterval hours, as set by
			// prepareNodeCostTreeWithDates.
			manageNodeCostInput.setAttribute(ATTR_EFFECTIVE_END_DATE, mngCostRecord.endDateTime);
			manageNodeCostInput.setAttribute(ATTR_EFFECTIVE_START_DATE, mngCostRecord.startDateTime);
			manageNodeCostInput.setAttribute(ATTR_NODE, docInXML.getDocumentElement().getChildElement(ATTR_LABOR_CAPACITY).
					getChildElement(ATTR_LOCATION).getNodeValue());
			manageNodeCostInput.setAttribute(ATTR_ORGANIZATION_CODE, docInXML.getDocumentElement().getChildElement(ATTR_LABOR_CAPACITY).
					getChildElement(ATTR_ENTERPRISE).getNodeValue());
		}
		
		//Create the create/change resourcePool calls
		for(int i=0;i < wfmrMeasures.size();i++){			
			
			YFCElement apiElem = multiApiElem.createChild(E_API);
			// The API name follows the flag of the delivery method the measure contains:
			// changeResourcePool when the pool was found, createResourcePool otherwise.
			if(wfmrMeasures.get(i).contains("Ship") && shipResourcePoolExist)
				apiElem.setAttribute(A_API_NAME, V_API_NAME_CHANGERESOURCEPOOL);
			else
				if(wfmrMeasures.get(i).contains("Ship") && !shipResourcePoolExist)
					apiElem.setAttribute(A_API_NAME, V_API_NAME_CREATERESOURCEPOOL);

			if(wfmrMeasures.get(i).contains("Pick") && pickResourcePoolExist)
				apiElem.setAttribute(A_API_NAME, V_API_NAME_CHANGERESOURCEPOOL);
			else
				if(wfmrMeasures.get(i).contains("Pick") && !pickResourcePoolExist)
					apiElem.setAttribute(A_API_NAME, V_API_NAME_CREATERESOURCEPOOL);
			
			YFCElement inputElem = apiElem.createChild(E_INPUT);
			YFCElement resPoolElm = inputElem.createChild(E_RESOURC_POOL);
			//creating resourcePool XML
			resPoolElm.setAttribute(ATTR_CALLING_ORGANIZATION_CODE, enterpriseCode);
			resPoolElm.setAttribute(ATTR_PURPOSE,"INVENTORY");
			resPoolElm.setAttribute(ATTR_ALL_REGIONS_SERVICED, "Y");
			resPoolElm.setAttribute(ATTR_CAPACITY_ORGANIZATION_CODE, enterpriseCode);
			// The unit comes from the measure name, so a name containing "Rel" gives RELEASE and
			// any other name gives UNIT.
			resPoolElm.setAttribute(ATTR_CAPACITY_UNIT_OF_MEASURE, getWFMRResourcePoolUOM(wfmrMeasures.get(i)));
			resPoolElm.setAttribute(ATTR_ITEM_GROUP_CODE, "PROD");
			resPoolElm.setAttribute(ATTR_NODE, nodeCode);
			resPoolElm.setAttribute(ATTR_PROVIDER_ORGANIZATION_CODE, enterpriseCode);
			// Id, key and description all use the measure's delivery method, so the Ship measure
			// maps to _RP1 and the other to _RP2, consistent with checkWFMRresoucePoolexistence,
			// whatever order the message lists them in.
			String resourcePoolId = nodeCode + (wfmrMeasures.get(i).contains("Ship") ? "_RP1" : "_RP2");
			resPoolElm.setAttribute(ATTR_RESOURCE_POOL_DESCRIPTION, resourcePoolId);
			resPoolElm.setAttribute(ATTR_RESOURCE_POOL_ID, resourcePoolId);
			resPoolElm.setAttribute(ATTR_RESOURCE_POOL_KEY, resourcePoolId);			
			resPoolElm.setAttribute(ATTR_SERVICE_SLOT_GROUPID, serviceSlotGrpIdToUse);
										
			//creating effectiveDateRanges XML
			YFCElement effectiveDateRangesElm = resPoolElm.createChild(E_EFFECTIVE_DATE_RANGES);
			
			// Writes one EffectiveDateRange for each prepared week key, in date order, using
			// findRpEndEffectiveDate to clamp its end date.
			for ( YDate startEffectiveDate:wfmrMsgTreeMap.get(wfmrMeasures.get(i)).navigableKeySet()){
			
				YFCElement effectiveDateRangeElm = effectiveDateRangesElm.createChild(ATTR_EFFECTIVE_DATE_RANGE);
				effectiveDateRangeElm.setAttribute(ATTR_EFFECTIVE_START_DATE, startEffectiveDate);
				YDate endEffectiveDate=findRpEndEffectiveDate(startEffectiveDate,docInXML);
				effectiveDateRangeElm.setAttribute(ATTR_EFFECTIVE_END_DATE, endEffectiveDate);
										
				YFCElement capacitiesPerSlotElm = effectiveDateRangeElm.createChild(E_CAPACITIES_PER_SLOT);
					
				// Writes one CapacityPerSlot per node slot, in start time order, with the week's
				// summed capacities for each day. The EndTime is looked up from serviceSlotToUse.
				for (Map.Entry<YTime,ServiceSlot> wfmrSlot : wfmrMsgTreeMap.get(wfmrMeasures.get(i)).get(startEffectiveDate).entrySet()) {
		
					YTime entryTime= wfmrSlot.getKey();
					ServiceSlot entryServiceSlot =wfmrSlot.getValue();
					YFCElement capacityPerSlotElm= capacitiesPerSlotElm.createChild(ATTR_CAPACITY_PER_SLOT);		
		    		capacityPerSlotElm.setAttribute(ATTR_START_TIME, entryTime);
		    		capacityPerSlotElm.setAttribute(ATTR_END_TIME, serviceSlotToUse.get(entryTime));
		    		capacityPerSlotElm.setAttribute(ATTR_SUNDAY_CAPACITY, entryServiceSlot.serviceSlotWeek.get("Sunday"));
		    		capacityPerSlotElm.setAttribute(ATTR_MONDAY_CAPACITY,entryServiceSlot.serviceSlotWeek.get("Monday"));
		    		capacityPerSlotElm.setAttribute(ATTR_TUESDAY_CAPACITY,entryServiceSlot.serviceSlotWeek.get("Tuesday"));
		    		capacityPerSlotElm.setAttribute(ATTR_WEDNESDAY_CAPACITY,entryServiceSlot.serviceSlotWeek.get("Wednesday"));
		    		capacityPerSlotElm.setAttribute(ATTR_THURSDAY_CAPACITY,entryServiceSlot.serviceSlotWeek.get("Thursday"));
		    		capacityPerSlotElm.setAttribute(ATTR_FRIDAY_CAPACITY,entryServiceSlot.serviceSlotWeek.get("Friday"));
		    		capacityPerSlotElm.setAttribute(ATTR_SATURDAY_CAPACITY,entryServiceSlot.serviceSlotWeek.get("Saturday"));
				}
			}
				
			//creating resourcePoolAttributes XML
			YFCElement resourcePoolAttributeListElm = resPoolElm.createChild(E_RESOURCE_POOL_ATT_LIST);
			// The DeliveryMethod attribute is added only to create calls. Change calls carry an
			// empty ResourcePoolAttributeList.
			if(wfmrMeasures.get(i).contains("Ship") && !shipResourcePoolExist){
				YFCElement resourcePoolAttributeElm = resourcePoolAttributeListElm.createChild(E_RESOURCE_POOL_ATT);						
				resourcePoolAttributeElm.setAttribute("DeliveryMethod", "SHP");
			}
			else
				if(wfmrMeasures.get(i).contains("Pick") && !pickResourcePoolExist){
					YFCElement resourcePoolAttributeElm = resourcePoolAttributeListElm.createChild(E_RESOURCE_POOL_ATT);						
					resourcePoolAttributeElm.setAttribute("DeliveryMethod", "PICK");
					}							
		}
		
		return multiApiDoc.getDocument();
				
	}
	
	/**
	 * The message must carry exactly two measures that differ and do not share a delivery method
	 * ("Ship" or "Pick"). The Ship measure becomes RP1 and the other RP2, in either order.
	 */
	public void getWfmrMeasures(YFCDocument docInXML){
		
		// One exception object is reused; each failing check sets its own message before throwing
		// it.
		YFCException ex = new YFCException("YFS10363");	
		
		// The count is checked before any measure is read, so the list holds exactly two entries
		// for the get(0) and get(1) reads below.
		if(docInXML.getDocumentElement().getChildElement(ATTR_LABOR_CAPACITY).getChildElement(E_MEASURES).getChildren(E_MEASURE).getTotalCount()!=2)
		{
			ex.setAttribute("Error Message: ","Number of measures in the message not equal two");
			throw ex;								
		}
		for(YFCElement measure : docInXML.getDocumentElement().getChildElement(
				ATTR_LABOR_CAPACITY).getChildElement(E_MEASURES).getChildren(E_MEASURE))
		{
			// The element text is the measure name; it is later used as an attribute name on each
			// metric.
			wfmrMeasures.add(measure.getNodeValue());
		}
		
		if(wfmrMeasures.get(0).equals(wfmrMeasures.get(1))){
			
			ex.setAttribute("Error Message: ","Two equal measures");
			throw ex;
		}
		
		// For example, the names ShipRel and ShipItem differ but are rejected here because both
		// contain "Ship".
		if(wfmrMeasures.get(0).contains("Ship") && wfmrMeasures.get(1).contains("Ship") ||
				(wfmrMeasures.get(0).contains("Pick") && wfmrMeasures.get(1).contains("Pick"))){
			
			ex.setAttribute("Error Message: ","Measures of the same delivery method");
			throw ex;
		}

	}
	
	/**
	 * Fills serviceSlotToUse (start to end) and nodeSlotsStartTime from the configured slot group
	 * and returns the latest slot end time. The passed getServiceSlotGroupOutput is replaced
	 * locally; the caller's reference is not changed.
	 */
	public YTime populateOrgAvailableServiceSlots(YFCDocument docInXML,YFCDocument getServiceSlotGroupOutput,ArrayList<YTime> nodeSlotsStartTime) throws Exception {
		
		// The enterprise code serves both as the lookup's OrganizationKey and in the error text.
		String enterpriseCode = docInXML.getDocumentElement().getChildElement(
				ATTR_LABOR_CAPACITY).getChildElement(ATTR_ENTERPRISE).getNodeValue();
	
		//Preparing getServiceSlotGroupList API call based on WFMR msg
		YFCDocument getServiceSlotGroupInput = YFCDocument.createDocument(E_SERVICE_SLOT_GROUP);
		YFCElement eleInputForGet = getServiceSlotGroupInput.getDocumentElement();
		
		eleInputForGet.setAttribute(ATTR_SERVICE_SLOT_GROUPID, serviceSlotGrpIdToUse);
		eleInputForGet.setAttribute(ATTR_ITEM_GROUP_CODE, "PROD");		
		eleInputForGet.setAttribute(ATTR_ORGANIZATION_KEY, enterpriseCode);

		LOG.debug("docInXML = " + getXMLString(getServiceSlotGroupInput.getDocument()));
		// No template is set, so the full getServiceSlotGroupList output is returned.
		getServiceSlotGroupOutput = YFCDocument.getDocumentFor(invokeAPI(env, API_GET_SERVICE_SLOT_GROUP_LIST, getServiceSlotGroupInput.getDocument()));
		
	    //Output Validations
	    YFCException ex = new YFCException("YFS10363");	
	
		// This failure path throws without setting an error message.
		if(getServiceSlotGroupOutput == null){
				throw ex;
		}
	
		// At least one ServiceSlot must exist under ServiceSlotGroup/ServiceSlotList, or the call
		// fails with the enterprise and group id in the message.
		if(getServiceSlotGroupOutput.getDocumentElement().getChildElement(E_SERVICE_SLOT_GROUP).getChildElement(
				E_SERVICE_SLOT_LIST).getChildren(E_SERVICE_SLOT).getTotalCount()<=0){			
				ex.setAttribute("Error Message: " ,"No ServiceSlots found for Enterprise=" + enterpriseCode + " and serviceSlotGroupId= " + serviceSlotGrpIdToUse);				
				throw ex;				
		 }else {							
			//Writing all available service slots to java class variables and get last possible service slot time end
			 YTime slotsEndTimeLimit=YTime.getYTime("00:00:00");
			for (YFCElement serviceSlot : getServiceSlotGroupOutput.getDocumentElement().getChildElement(E_SERVICE_SLOT_GROUP).getChildElement(
					E_SERVICE_SLOT_LIST).getChildren(E_SERVICE_SLOT)) {
							
				YTime currSlotStartTime=YTime.getYTime(serviceSlot.getAttribute(ATTR_START_TIME));
				YTime currSlotEndTime=YTime.getYTime(serviceSlot.getAttribute(ATTR_END_TIME));
				// Start times are appended in API output order. A repeated start time adds a
				// second list entry, while serviceSlotToUse keeps only the last end time for it.
				nodeSlotsStartTime.add(currSlotStartTime);
				serviceSlotToUse.put(currSlotStartTime, currSlotEndTime);
				if(slotsEndTimeLimit.lt(currSlotEndTime))
					slotsEndTimeLimit=currSlotEndTime;
			}
			return slotsEndTimeLimit;
		}
	}

	/**
	 * Adds week keys at the horizon start date and every seven days after, while the remaining day
	 * count is not negative. With diffDays 10, keys are added at start and start+7. With diffDays
	 * 14, a third key is added at start+14, which covers only that day.
	 */
	public void prepareTreeMapwithSlotsAndDates(HashMap<String, TreeMap<YDate, TreeMap<YTime, ServiceSlot>>> wfmrMsgTreeMap, 
			YTimestamp horizonStartTimeStamp, YTimestamp horizonEndTimeStamp, ArrayList<YTime> nodeSlotsStartTime){
	
		
		//Create one entry per week based on WFMR msg horizon
		YDate horizonStartDate =horizonStartTimeStamp.getYDate();
		YDate horizonEndDate =horizonEndTimeStamp.getYDate();
		 int diffDays= horizonStartDate.diffDays(horizonEndDate);
		 
		 // A mutable copy is made so the start date is not shared with horizonStartTimeStamp.
		 YDate weekStartdate =YDate.newMutableDate(horizonStartDate, 0); 
		 while(diffDays >=0){
			 
			//Create treemap with service slots
			TreeMap<YTime,ServiceSlot> serviceSlotsMapRp1 =new TreeMap<YTime,ServiceSlot>();
			TreeMap<YTime,ServiceSlot> serviceSlotsMapRp2 =new TreeMap<YTime,ServiceSlot>();
			//Prepare array of units for slots			
			for( int i=0;i< nodeSlotsStartTime.size();i++)
			{				
				serviceSlotsMapRp1.put(nodeSlotsStartTime.get(i), new ServiceSlot());
				serviceSlotsMapRp2.put(nodeSlotsStartTime.get(i), new ServiceSlot());
			}
			wfmrMsgTreeMap.get(wfmrMeasures.get(0)).put(weekStartdate, serviceSlotsMapRp1);
			wfmrMsgTreeMap.get(wfmrMeasures.get(1)).put(weekStartdate, serviceSlotsMapRp2);		

			// Checking before advancing keeps the last week key on or before the horizon end date.
			if(diffDays - 7 < 0)
				break;
			weekStartdate=YDate.newMutableDate(weekStartdate, 7);
			diffDays=diffDays-7;
		 } 
	}
	
	/**
	 * Creates intervals at start, start+24h and so on, while the start is on or before the horizon
	 * end. A 72-hour horizon gives four intervals, and the last one begins exactly at the end.
	 */
	public void prepareNodeCostTreeWithDates(YTimestamp horizonStartTimeStamp, YTimestamp horizonEndTimeStamp, TreeMap<YTimestamp,NodeCost> nodeCostTreeMap){

	//Create node cost objects with dates based on WFMR msg horizon
	YTimestamp nodeCostStartTS = YTimestamp.newMutableTimestamp(horizonStartTimeStamp);
	while(nodeCostStartTS.compareTo(horizonEndTimeStamp)<=0){
		
		// Separate mutable copies are stored because addHours changes the timestamp it is called
		// on, and nodeCostStartTS keeps moving forward.
		YTimestamp endDateTime=YTimestamp.newMutableTimestamp(nodeCostStartTS);
		NodeCost nodeCostObj=new NodeCost();
		nodeCostObj.setStartDate(YTimestamp.newMutableTimestamp(nodeCostStartTS));
		endDateTime.addHours(nodeCostInterval);
		nodeCostObj.setEndDate(endDateTime);
		//treemap keyed by interval start
		nodeCostTreeMap.put(YTimestamp.newMutableTimestamp(nodeCostStartTS), nodeCostObj);
		nodeCostStartTS.addHours(nodeCostInterval);			
		}
	}
	
	/**
	 * Parses the horizon dates, looks up the node's service slots, prepares the week and interval
	 * buckets, and then adds each metric's capacity and labor cost into them.
	 */
	public void buildInputForManageNodeCost(YFCDocument docInXML,
			HashMap<String, TreeMap<YDate, TreeMap<YTime, ServiceSlot>>> wfmrMsgTreeMap,
			TreeMap<YTimestamp,NodeCost> nodeCostTreeMap) throws Exception {

		ArrayList<YTime> nodeSlotsStartTime=new ArrayList<YTime>();
		YFCDocument getServiceSlotGroupOutput=null;
		//date part pattern; the remainder of the string is the timezone
	    String timezoneRegex = "^(\\d{4}-(\\d{2}|\\d{1})-(\\d{2}|\\d{1}))";
	    String horizonStartDateStr="",horizonEndDateStr="";
		
		horizonStartDateStr = docInXML.getDocumentElement().getChildElement(
				ATTR_LABOR_CAPACITY).getChildElement(ATTR_TIME_HORIZON).getChildElement("beginDate").getNodeValue();
		horizonEndDateStr = docInXML.getDocumentElement().getChildElement(
				ATTR_LABOR_CAPACITY).getChildElement(ATTR_TIME_HORIZON).getChildElement("endDate").getNodeValue();
		
		Pattern pattern = Pattern.compile(timezoneRegex);
		Matcher matcherStDate = pattern.matcher(horizonStartDateStr);
		Matcher matcherEndDate = pattern.matcher(horizonEndDateStr);
		
		// Both horizon dates must start with the date pattern, or the method throws "Invalid
		// Horizon Date format".
		if(matcherStDate.find() && matcherEndDate.find()){
			
			String horizonStartDate = matcherStDate.group();
			String horizonEndDate = matcherEndDate.group();
			// Removing the anchored date part leaves only the timezone suffix, which can be empty.
			String startTimeZone=horizonStartDateStr.replaceAll(timezoneRegex, "");
			String endTimeZone=horizonEndDateStr.replaceAll(timezoneRegex, "");
				
			//if the timezones of the horizon dates are different 
			if(!startTimeZone.equals(endTimeZone))
			{
			    YFCException ex = new YFCException("YFS10363");	
				ex.setAttribute("Error Message: " ,"Horizon End and Start Dates have different timezones");				
				throw ex;
			}
			
			// The suffixes are equal at this point, so either both are non-empty or both are
			// empty, and empty ones raise the missing-timezone error.
			if(!startTimeZone.isEmpty() && !endTimeZone.isEmpty())
			{
				
				// Each timestamp is built as the date, then "T", then the message's begin or end
				// time, then the timezone suffix.
				YTimestamp horizonStartTimeStamp = YTimestamp.newTimestamp(horizonStartDate.concat("T"+docInXML.getDocumentElement().
						getChildElement(ATTR_LABOR_CAPACITY).getChildElement(ATTR_TIME_HORIZON).
						getChildElement("beginTime").getNodeValue()).concat(startTimeZone));
				YTimestamp horizonEndTimeStamp = YTimestamp.newTimestamp(horizonEndDate.concat("T"+docInXML.getDocumentElement().
						getChildElement(ATTR_LABOR_CAPACITY).getChildElement(ATTR_TIME_HORIZON).
						getChildElement("endTime").getNodeValue()).concat(endTimeZone)) ;
						
				// This must run before prepareTreeMapwithSlotsAndDates, because it fills
				// nodeSlotsStartTime and serviceSlotToUse and returns the latest slot end time.
				YTime slotsEndTime=populateOrgAvailableServiceSlots(docInXML,getServiceSlotGroupOutput,nodeSlotsStartTime);
				
				prepareTreeMapwithSlotsAndDates(wfmrMsgTreeMap,horizonStartTimeStamp,horizonEndTimeStamp,nodeSlotsStartTime);	
				prepareNodeCostTreeWithDates(horizonStartTimeStamp,horizonEndTimeStamp,nodeCostTreeMap);
									
				//loop through the forecast metrics	
				for (YFCElement record : docInXML.getDocumentElement().getChildElement(
						ATTR_LABOR_CAPACITY).getChildElement(E_LABOR_FORECAST).getChildren(E_METRIC)) 
				{
					// Reads from each metric its start time, the two capacities named by the
					// measures, and laborCost; any of these may be missing.
					String startTime = record.getAttribute("startTime");
					String rp1Capacity = record.getAttribute(wfmrMeasures.get(0));
					String rp2Capacity = record.getAttribute(wfmrMeasures.get(1));
					String laborCost = record.getAttribute("laborCost");
					
					// A metric without startTime is logged and skipped entirely, including its
					// cost.
					if(startTime==null){
						//Logging warning and skipping the metric
						LOG.warn("Metric startTime is missing on the following metric:");
						LOG.warn(record.getString());
					}else{
						YTimestamp recordDateTime=YTimestamp.newTimestamp(startTime);
			
						for(int i=0;i < wfmrMeasures.size();i++){
							// floorKey picks the week whose start date is the latest one on or
							// before the metric date. A null result means the metric is before the
							// horizon, and break skips the remaining measures but still runs the
							// cost step below.
							YDate matchDateKey=wfmrMsgTreeMap.get(wfmrMeasures.get(i)).floorKey(recordDateTime.getYDate());
							if(matchDateKey==null)
							{
								LOG.warn("Metric TimeStamp=" + recordDateTime.toString() + " has DateTime which is out of WFMR msg horizon interval");
								break;
							}
							TreeMap<YTime,ServiceSlot> wfmrTreeMapMatch=wfmrMsgTreeMap.get(wfmrMeasures.get(i)).get(matchDateKey);
							YTime recordTime=recordDateTime.getYTime();
							// floorKey picks the latest slot starting at or before the metric
							// time, and only the overall latest slot end is checked. With slots
							// 08:00-12:00 and 13:00-17:00, a metric at 12:30 counts in the 08:00
							// slot, while one at 17:30 is rejected.
							YTime matchTimeRange=wfmrTreeMapMatch.floorKey(recordTime);
							
							//if Timestamp doesn't fit any service slot scheduled for the node
							if(matchTimeRange == null || recordTime.lte(slotsEndTime)==false)
							{								
								LOG.warn("Metric TimeStamp=" + recordDateTime.toString() + " has Time which doesn't fit any service slot defined for current Node InventoryOrg");
								break;
							}
							
							ServiceSlot matchServiceSlot=wfmrTreeMapMatch.get(matchTimeRange);
							
							//Update the treemap with capacity details
							if(i==0){
								if(rp1Capacity != null) 
									matchServiceSlot.addCapacity(recordDateTime.getDayOfWeek(),Double.parseDouble(rp1Capacity));
								else 
									//Logging warning
									LOG.warn("Metric TimeStamp=" + recordDateTime.toString() + " with missing capacity attribute in the record");
								
								
							}else
							{
								if(rp2Capacity != null)
									matchServiceSlot.addCapacity(recordDateTime.getDayOfWeek(),Double.parseDouble(rp2Capacity));
								else
								//Logging
								LOG.warn("Metric TimeStamp=" + recordDateTime.toString() + " with missing capacity attribute in the record");							
							}	
						}
						//Update node table costs with the cost of the node for all time stamps
						YTimestamp matchTimeStamp =nodeCostTreeMap.floorKey(recordDateTime);
		
						if(matchTimeStamp == null || laborCost == null || recordDateTime.lte(horizonEndTimeStamp)==false)
						{
							//If the timestamp is not from the WFMR msg horizon or the cost is missing
							LOG.warn("Metric has DateTime=" + recordDateTime.getYDate().toString() + " which is out of WFMR msg horizon interval");
						}
						else
						{
							NodeCost matchNodeCostObj = nodeCostTreeMap.get(matchTimeStamp);			
							// Both the sum and the count grow here, and NodeCost turns them into
							// an average when the output is written.
							matchNodeCostObj.setCostSum(Double.parseDouble(laborCost));
							matchNodeCostObj.numRecordsIncr();
						} 
					}	
				}
			}else{
			    YFCException ex = new YFCException("YFS10363");			
				ex.setAttribute("Error Message: ","Horizon Date is missing the timezone");				
				throw ex;
			}
		}
		else{ 
		    YFCException ex = new YFCException("YFS10363");			
			ex.setAttribute("Error Message: ","Invalid Horizon Date format");				
			throw ex;
		}
	}

	/**
	 * The template applies only to this one call and is cleared right after, even when it throws.
	 */
	public static Document invokeAPI(YFSEnvironment env, Document template, String apiName, Document inDoc) throws Exception
	{
		// The template is bound to this API name on the environment, so it shapes only the output
		// of the call made right after.
		env.setApiTemplate(apiName, template);
		try {
			return api.invoke(env, apiName, inDoc);
		} finally {
			env.clearApiTemplate(apiName);
		}
	}

	/**
	 * No template is set, so the output has the API's default content.
	 */
	public static Document invokeAPI(YFSEnvironment env, String apiName, Document inDoc) throws Exception
	{
		return api.invoke(env, apiName, inDoc);
	}

	/**
	 * Returns indented ISO-8859-1 text without an XML declaration, used here only for debug
	 * logging.
	 */
	public static String getXMLString(Document document) 
	{
	    return serialize(document);
	}


	public static String serialize( Node node )
	{
		return serialize( node, "iso-8859-1", true );
	}


	/**
	 * Only Element, Document and DocumentFragment nodes are written. Any other node type raises an
	 * IOException that is caught, so the return value is then the exception message instead of
	 * XML.
	 */
	public static String serialize( Node node, String encoding, boolean indenting )
	{
	    OutputFormat outFmt = null;
	    StringWriter strWriter = null;
	    XMLSerializer xmlSerializer = null;
	    String retVal = null;

	    try
	    {
	        outFmt = new OutputFormat( "xml", encoding, indenting );
	        // Omitting the declaration makes the returned string start directly with the root
	        // element.
	        outFmt.setOmitXMLDeclaration(true);

	        strWriter = new StringWriter();

	        xmlSerializer = new XMLSerializer( strWriter, outFmt );

	        short ntype = node.getNodeType();

	        switch ( ntype )
	        {
	            case Node.ELEMENT_NODE:
	                xmlSerializer.serialize( (org.w3c.dom.Element)node );
	                break;

	            case Node.DOCUMENT_NODE:
	                xmlSerializer.serialize( (org.w3c.dom.Document)node );
	                break;

	            case Node.DOCUMENT_FRAGMENT_NODE:
	                xmlSerializer.serialize( (org.w3c.dom.DocumentFragment)node );
	                break;

	            default:
	                throw new IOException( "Can serialize only Document, DocumentFragment and Element type nodes" );
	        }

	        retVal = strWriter.toString();
	    }

	    catch( IOException e )
	    {
	        retVal = e.getMessage();
	    }

	    finally
	    {
	        try
	        {
	            // If close throws, its message replaces the serialized text as the return value.
	            strWriter.close();
	        }

	        catch( IOException ie )
	        {
	            retVal = ie.getMessage();
	        }
	    }

	    return retVal;
	}

}
