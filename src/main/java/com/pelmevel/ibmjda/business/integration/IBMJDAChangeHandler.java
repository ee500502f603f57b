package com.pelmevel.ibmjda.business.integration;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogLevel;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Brings an order in line with an input document, matched by OrderNo. If getOrderList finds the
 * order, lines are diffed by PrimeLineNo, then deleteOrder and changeOrder are called. If it does
 * not, createOrder is called with the input as it is.
 */
public class IBMJDAChangeHandler {
	
	private static YFCLogCategory LOG = YFCLogCategory.instance(IBMJDAChangeHandler.class);
	/**
	 * This is set on each handleChangeOrder call and read by the private helpers, so one instance
	 * should serve one call at a time.
	 */
	public YFSEnvironment env = null;
	public static final String A_ORDER_NO = "OrderNo";
	public static final String E_ORDER = "Order";
	
	//API Names
	public static final String API_GET_ORDER_LIST = "getOrderList";
	public static final String A_MODIFYTS = "Modifyts";
	public static final String A_LAST_MODIFYTS = "LastModifiedDateTime";
	
	public static final String E_ORDER_LINES = "OrderLines";
	public static final String E_ORDER_LINE = "OrderLine";
	public static final String A_PRIME_LINE_NO = "PrimeLineNo";
	// API names for change, delete and create Order operations
	
	public static final String API_CREATE_ORDER = "createOrder";
	public static final String API_CHANGE_ORDER = "changeOrder";
	public static final String API_DELETE_ORDER = "deleteOrder";
	
	public static final String A_OVERRIDE = "Override";
	public static final String V_YES = "Y";
	
	public static final String A_ENTERPRISE_CODE = "EnterpriseCode";
	public static final String A_DOCUMENT_TYPE = "DocumentType";
	public static final String V_DOCTYPE_TO = "0006";
	
	public static final String A_ACTION = "Action";
	public static final String V_MODIFY = "Modify";
	public static final String E_ITEM = "Item";
	public static final String A_ITEM_ID = "ItemID";
	public static final String V_DELETE = "DELETE";
	
	public static final String E_REFERENCES = "References";
	public static final String E_ORDER_DATES = "OrderDates";
	public static final String E_ORDER_DATE = "OrderDate";
	public static final String A_ACUTAL_DATE = "ActualDate";
	public static final String A_DATETYPE = "DateTypeId";
	
	public static final String V_JDA_LASTUPDATETIME = "JDA_LASTUPDATETIME";
	public static final String V_JDA_LASTUPDATETIME_ORD = "JDA_LASTUPDATETIME_ORD";
	
	private static YIFApi api;
	
	static {
		// The API handle is looked up once, when the class loads, and shared by every call. A
		// failure here is only logged.
		try {
			api = YIFClientFactory.getInstance().getApi();
		}
		catch (Exception excp) {
			LOG.log(YFCLogLevel.ERROR, excp.getMessage());
	}
	}
	
	public static Document invokeAPI(YFSEnvironment env, String apiName, Document inDoc) throws Exception { 

			return api.invoke(env, apiName, inDoc);
	}
	
	/**
	 * The template applies to apiName on this env for this one call. It is cleared afterwards, even
	 * when the call throws, so later calls to the same API on the env get their usual output.
	 */
	public static Document invokeAPI(YFSEnvironment env, Document template, String apiName, Document inDoc) throws Exception {
		
		env.setApiTemplate(apiName, template);
		try {
			return api.invoke(env, apiName, inDoc);
		} finally {
			env.clearApiTemplate(apiName);
		}
	}
	
	public static Document invokeAPI(YFSEnvironment env, String templateName, String apiName, Document inDoc) throws Exception {
		
		env.setApiTemplate(apiName, templateName);
		try {
			return api.invoke(env, apiName, inDoc);
		} finally {
			env.clearApiTemplate(apiName);
		}
	}
	
	/** This method is used to handle the change order and should be called by any input 
	 * which wants to do a change/modify on a existing Order withOUT knowing the OrderHeaderKey
	 * @param yfsEnv
	 * @param inXML
	 * @return Document
	 * @throws Exception
	 * 
	 * Let's consider a Sample input XML file as below.<BR>
	 * <pre><Order OrderNo="005" EnterpriseCode="ENT1" DocumentType="0001" >
	 * 	<OrderLines>
	 * 		<OrderLine PrimeLineNo="1">
	 * 			….. <!-- all the details of the order line. –->
	 * 		</OrderLine>
	 * 		<OrderLine PrimeLineNo="2">
	 * 			…. <!-- all the details of the order line. –-> 
	 * 		</OrderLine>
	 * 		<OrderLine> <!-- this a new line to add to the order -->
	 * 			…. <!-- all the details of the order line. –->
	 * 		</OrderLine>
	 * 	</OrderLines>
	 * </Order>
	 * 
	 * 1. Once we get the above order, check if the order exists in the OMS. The OrderNo is used to get the order.
	 * 2.  If the order exists in OMS, <BR>
	 * 		OMS lines that are missing from the input or whose item differs are deleted, <BR>
	 * 		then changeOrder() is invoked with Override="Y" and Action="Modify" for all lines from input<BR>
	 * 3.  If the order does not exist in OMS, directly invoke createOrder() with the input
	 * </pre>
	 * 
	 */
	public Document handleChangeOrder(YFSEnvironment yfsEnv, Document inXML) throws Exception {
		//Variable for invoking getOrderList
		YFCDocument docInputToGetOrderList = null;
		
		//Variable for output of getOrderList when invoked when OrderNo is specified
		Document outputOfGetOrderListdoc = null;
		
		//Documents to read the Order from the output of getOrderList
		YFCDocument docOutputOfGetOrderList = null;
		YFCElement eleOutputOrder = null;
		
		// Both maps are keyed by the PrimeLineNo attribute string (a key of its own for each input
		// line without one) and hold the OrderLine elements themselves.
		Map<String,YFCElement> inOrderLines = new HashMap<String,YFCElement>();
		Map<String,YFCElement> omsOrderLines = new HashMap<String,YFCElement>();
		String strOrderNo = "";
		
		env = yfsEnv;
		//Convert input Document to YFCDocument
		YFCDocument docInXML = YFCDocument.getDocumentFor(inXML);
		
		LOG.debug("docInXML = " + getXMLString(inXML));
		
		//To get Order element from Input XML
		YFCElement eleInputOrder = (YFCElement)docInXML.getElementsByTagName(E_ORDER).item(0);
		
		//Build the Map for OrderLines from Input XML
			inOrderLines = buildMap(eleInputOrder);
		
		// Only OrderNo is sent to getOrderList. EnterpriseCode and DocumentType from the input
		// play no part in finding the order.
		strOrderNo = eleInputOrder.getAttribute(A_ORDER_NO);
				docInputToGetOrderList =  YFCDocument.createDocument(E_ORDER);
				YFCElement eleInputGOLOrder = docInputToGetOrderList.getDocumentElement();
				eleInputGOLOrder.setAttribute(A_ORDER_NO,strOrderNo);
				outputOfGetOrderListdoc = getOrderList(docInputToGetOrderList);
				
				// Any Order element in the output counts as a match. Only the first one is used
				// below.
				if(isNodeAvailable(outputOfGetOrderListdoc,E_ORDER))
				{
					// Order is available with this OrderNo in OMS
					
					//To get the Order element from the getOrderList output
						docOutputOfGetOrderList = YFCDocument.getDocumentFor(outputOfGetOrderListdoc);
						eleOutputOrder = (YFCElement) docOutputOfGetOrderList.getElementsByTagName(E_ORDER).item(0);
					
						//Build the Map for Order Lines from OMS
						omsOrderLines = buildMap(eleOutputOrder);
						
						//Prepare input document for the changeOrder API
						YFCDocument docInputForChange = YFCDocument.createDocument(E_ORDER);
						YFCElement eleInputForChange = docInputForChange.getDocumentElement();
						// Change and delete are always sent with document type V_DOCTYPE_TO,
						// whatever DocumentType the input carries.
						eleInputForChange.setAttribute(A_DOCUMENT_TYPE,V_DOCTYPE_TO);
						eleInputForChange.setAttribute(A_ACTION,V_MODIFY);
						// With Override="Y", changeOrder may modify the order.
						eleInputForChange.setAttribute(A_OVERRIDE, V_YES);
						eleInputForChange.setAttribute(A_ENTERPRISE_CODE, eleInputOrder.getAttribute(A_ENTERPRISE_CODE));
						eleInputForChange.setAttribute(A_ORDER_NO, strOrderNo);
						
						//Carry the additional dates of the input over to the change
						YFCElement inputAdditionalDates = eleInputOrder.getChildElement(E_ORDER_DATES);
						// The input OrderDates element, if any, is copied whole into the change document.
						if(inputAdditionalDates != null)
						eleInputForChange.appendChild(docInputForChange.importNode(inputAdditionalDates,true));
						
						//Prepare input document for the deleteOrder API
						YFCDocument docInputForDelete = YFCDocument.createDocument(E_ORDER);						
						YFCElement eleInputForDelete = docInputForDelete.getDocumentElement();
						eleInputForDelete.setAttribute(A_DOCUMENT_TYPE,V_DOCTYPE_TO);
						eleInputForDelete.setAttribute(A_ENTERPRISE_CODE,eleInputForChange.getAttribute(A_ENTERPRISE_CODE));
						eleInputForDelete.setAttribute(A_ORDER_NO,eleInputForChange.getAttribute(A_ORDER_NO));
						
						// Lines are diffed only when both the OMS order and the input have at
						// least one OrderLine. Otherwise neither document gets lines, so no delete
						// or change call is made.
						if(isNodeAvailable(outputOfGetOrderListdoc,E_ORDER_LINE)&& isNodeAvailable(docInXML.getDocument(),E_ORDER_LINE))
						{
						
						// To create input to change order and delete order
						buildInputForChange(docInputForChange,docInputForDelete,inOrderLines,omsOrderLines);
						
						}
						
						//For test
					 	System.out.println("Input document for delete "+docInputForDelete);
					
						//Call delete order only when there are order lines to delete
						if(isNodeAvailable(docInputForDelete.getDocument(),E_ORDER_LINE))
						deleteOrderLines(docInputForDelete);
						
						//For test
					 	System.out.println("Input document for change "+docInputForChange);
					 	
						//Call change order only when there are order lines to change
						if(isNodeAvailable(docInputForChange.getDocument(),E_ORDER_LINE))
						changeOrder(docInputForChange);
						
						// On this path the caller gets the input document back, not the API
						// responses.
						return inXML;
				}	
				//else if OrderNo with the same is not available with OMS, call createOrder 
				else
				{
					//createOrder with the input as it is
					Document createOrderRespDoc = createOrder(docInXML);					
					
					// Only on the create path does the caller get an API response.
					return createOrderRespDoc;
				}
	}
	
	/**
	 * Fills OrderLines under both documents. Every input line goes to change. An OMS line goes to
	 * delete when its PrimeLineNo is missing from the input or its ItemID differs. Example: OMS
	 * {1:A, 2:B, 3:C} and input {1:A, 2:X, 4:D} give change lines 1, 2, 4 and delete lines 2 (item
	 * B) and 3.
	 */
	private void buildInputForChange(YFCDocument docInputForChange,YFCDocument docInputForDelete,Map<String,YFCElement> inOrderLines,Map<String,YFCElement> omsOrderLines) throws Exception
	{
		YFCElement eleInputForChange = docInputForChange.getDocumentElement();
		YFCElement eleOrderLinesForChange = eleInputForChange.createChild(E_ORDER_LINES);
		YFCElement eleInputForDelete = docInputForDelete.getDocumentElement();
		YFCElement eleOrderLinesForDelete = eleInputForDelete.createChild(E_ORDER_LINES);
		
		//Traverse through input map to check whether they are present in OMS or not
		for(Iterator it=inOrderLines.entrySet().iterator();it.hasNext();)
		{
			// HashMap iteration order is not fixed, so line order in the output documents can vary
			// from run to run.
			Map.Entry<String,YFCElement> mapEntry = (Map.Entry) it.next();
			String inPrimeLineNo = mapEntry.getKey();
			YFCElement inOrderLine = mapEntry.getValue();
			
			//Check if the input line already exists in OMS
				if(omsOrderLines.containsKey(inPrimeLineNo))
				{
						//we want to check that the item is same as the one already existing
						//If yes, then it is added to change else the OMS line is deleted and the input line added to change
						YFCElement omsOrderLine = omsOrderLines.get(inPrimeLineNo);
						YFCElement eleOmsItem = omsOrderLine.getChildElement(E_ITEM);
						String omsItemId = eleOmsItem.getAttribute(A_ITEM_ID);
						YFCElement eleInItem = inOrderLine.getChildElement(E_ITEM);
						String inItemId = eleInItem.getAttribute(A_ITEM_ID);
						// ItemIDs are compared exactly, including case.
						if(inItemId.equals(omsItemId))
						{
							System.out.println("******* item id matched /" + inItemId + "/" + omsItemId );
							eleOrderLinesForChange.appendChild(docInputForChange.importNode(inOrderLine,true));
						}
						else
						{
							System.out.println("******* item id didnot matched /" + inItemId + "/" + omsItemId );
							// This marks the element held in omsOrderLines itself, before the copy
							// is taken.
							omsOrderLine.setAttribute(A_ACTION, V_DELETE);
							eleOrderLinesForDelete.appendChild(docInputForDelete.importNode(omsOrderLines.get(inPrimeLineNo),true));
							eleOrderLinesForChange.appendChild(docInputForChange.importNode(inOrderLine,true));
						}
						
				}
				else
				{
						// An input line whose PrimeLineNo is not on the OMS order is sent to
						// change as it is.
						eleOrderLinesForChange.appendChild(docInputForChange.importNode(inOrderLine,true));
					
				}
		
		}
			
		//OMS lines that are not in the input are added to delete
		for(Iterator it=omsOrderLines.entrySet().iterator();it.hasNext();)
		{
				
					Map.Entry<String,YFCElement> mapEntry = (Map.Entry) it.next();
					String omsPrimeLineNo = mapEntry.getKey();
					YFCElement omsOrderline = mapEntry.getValue();
					// Action=DELETE is set on every OMS line element, including kept ones. Only
					// the copies appended below reach deleteOrder.
					omsOrderline.setAttribute(A_ACTION, V_DELETE);
					
				 	if(!inOrderLines.containsKey(omsPrimeLineNo))
					{
						eleOrderLinesForDelete.appendChild(docInputForDelete.importNode(omsOrderline,true));
					}
					
		}
			
	}
		
		
	
	private Document changeOrder(YFCDocument docInputToChangeOrder) throws Exception
	{
		
		// The timer and the debug output run only when verbose logging is on.
		if (LOG.isVerboseEnabled())
		{
			LOG.beginTimer("Begin changeOrder()");
			LOG.debug("Calling changeOrder with input:" +docInputToChangeOrder);
		}
		Document changeOrderRespDoc = invokeAPI(env,API_CHANGE_ORDER,docInputToChangeOrder.getDocument());
		
		if (LOG.isVerboseEnabled())
		{
			LOG.endTimer("End changeOrder() :");
			LOG.debug("changeOrder output:" + changeOrderRespDoc);
		}
		
		return 	changeOrderRespDoc;
	}
	
	private Document createOrder(YFCDocument docInputToCreateOrder) throws Exception
	{
		
		if (LOG.isVerboseEnabled())
		{
			LOG.beginTimer("Begin createOrder()");
			LOG.debug("Calling createOrder with input:" + docInputToCreateOrder);
		}
		Document createOrderRespDoc = invokeAPI(env,API_CREATE_ORDER,docInputToCreateOrder.getDocument());
		
		if (LOG.isVerboseEnabled())
		{
			LOG.endTimer("End createOrder() :");
			LOG.debug("createOrder output:" + createOrderRespDoc);
		}
		
		return 	createOrderRespDoc;
	}
	
	private Document deleteOrderLines(YFCDocument docInputToDeleteOrder) throws Exception
	{
		
		if (LOG.isVerboseEnabled())
		{
			LOG.beginTimer("Begin deleteOrder()");
			LOG.debug("Calling deleteOrder with input:" + docInputToDeleteOrder);
		}
		Document deleteOrderRespDoc = invokeAPI(env,API_DELETE_ORDER, docInputToDeleteOrder.getDocument());
		
		if (LOG.isVerboseEnabled())
		{
			LOG.endTimer("End deleteOrder() :");
			LOG.debug("deleteOrder output:" + deleteOrderRespDoc);
		}
		
		return 	deleteOrderRespDoc;		
	}


	/**
	 * This method is used to build the Map for each Order Lines based on PrimeLineNo in an Order
	 * @param order
	 * @return map of PrimeLineNo to OrderLine element
	 * 
	 * <pre>
	 * Input Xml looks as follows:
	 *
	 * <Order>
	 * 	<OrderLines>
	 * 	<OrderLine PrimeLineNo="1" SubLineNo="1" ShipNode="NODE1" LineType="" > </OrderLine> 
	 * (key is the String value of the PrimeLineNo Attribute of OrderLine element , value is the element OrderLine)
	 * </OrderLines>
	 * </Order>
	 * 
	 *       
	 * Final Map looks as follows:
	 * 
	 * inputOrderLines.put("1",<OrderLine PrimeLineNo="1" SubLineNo="1" ShipNode="NODE1" LineType="" > </OrderLine>)
	 * 
	 * </pre>
	 */
	private Map<String, YFCElement> buildMap(YFCElement order) {
		// Returns an empty map when the order element has no OrderLines element.
		Map<String,YFCElement> orderLineMap = new HashMap<String,YFCElement>();
		YFCElement orderLinesElem = order.getChildElement(E_ORDER_LINES);
		if (orderLinesElem != null){

			// Every child of OrderLines is taken, whatever its tag name.
			Iterator<YFCElement> itr = orderLinesElem.getChildren().iterator();
			YFCElement orderLine = null;
			String primeLineNo = null;
			while(itr.hasNext()) {
				orderLine = itr.next();
				if(orderLine != null) {
					primeLineNo = orderLine.getAttribute(A_PRIME_LINE_NO);
					// If two lines share a PrimeLineNo, the later one replaces the earlier, so
					// only one survives. A new line without PrimeLineNo gets a key of its own,
					// which no OMS line has.
					if(primeLineNo == null || primeLineNo.isEmpty())
						primeLineNo = "new line " + orderLineMap.size();
					orderLineMap.put(primeLineNo,orderLine);
				}
			}
		}	
		
		LOG.debug("size of orderLineMap is "+orderLineMap.size());
			
		return orderLineMap;
	}

	/**
	 * This method is used to call getOrderList API with the input passed 
	 * @param docInputToGetOrderList
	 * @return output of getOrderList
	 * @throws Exception
	 */
	private Document getOrderList(YFCDocument docInputToGetOrderList) throws Exception {
		
		Document getOrderListRespDoc = null; 
		if (LOG.isVerboseEnabled())
		{
			LOG.beginTimer("Begin getOrderList()");
			LOG.debug("Calling getOrderList with input:" + docInputToGetOrderList);
		}

		// The template limits the output to the listed fields. PrimeLineNo and Item/ItemID must
		// stay in it, because the line diff reads them.
		getOrderListRespDoc = invokeAPI(env, getOrderListTemplateForChange(), API_GET_ORDER_LIST, docInputToGetOrderList.getDocument());
		
		if (LOG.isVerboseEnabled())
			LOG.endTimer("End getOrderList()");

		return getOrderListRespDoc;
	}

	/**
	 * This is the TEMPLATE to be passed to getOrderList() when invoking 
	 * @return template document
	 * 
	 * <pre>
	 * <OrderList> 
	 * 		<Order DocumentType="" EnterpriseCode="" OrderNo="" ... > 
	 * 			<OrderLines> 
	 * 				<OrderLine OrderHeaderKey="" OrderLineKey="" OrderedQty="" PrimeLineNo="" SubLineNo="" ... >
	 * 					<Item AlternateItemID="" ItemDesc="" ItemID="" ProductClass="" UnitOfMeasure="" />
	 * 					</OrderLine> 
	 * 			</OrderLines> 
	 * 		</Order> 
	 * </OrderList> 
	 *  </pre>
	 */
	private Document getOrderListTemplateForChange() {
		
		if (LOG.isVerboseEnabled())
			LOG.beginTimer("Begin getOrderListTemplate()");
		
		// Attributes left empty in this string select which fields getOrderList returns.
		String templateStr = "<OrderList><Order DocumentType=\"\" ReceivingNode=\"\" EnterpriseCode=\"\" ReturnOrderHeaderKeyForExchange=\"\" SellerOrganizationCode=\"\" OrderHeaderKey=\"\" BuyerOrganizationCode=\"\" OrderNo=\"\" ShipNode=\"\" ><OrderLines><OrderLine OrderHeaderKey=\"\" OrderLineKey=\"\" OrderedQty=\"\" PrimeLineNo=\"\" SubLineNo=\"\" Status=\"\"  MaxLineStatus=\"\" MinLineStatus=\"\" ShipNode=\"\"><Item AlternateItemID=\"\" ItemDesc=\"\" ItemID=\"\" ProductClass=\"\" UnitOfMeasure=\"\" /></OrderLine></OrderLines></Order></OrderList>";
		YFCDocument OrderListDoc = YFCDocument.getDocumentFor(templateStr);
		if (LOG.isVerboseEnabled()) {
			LOG.endTimer("End getOrderListTemplate()");
			LOG.debug(" getOrderListTemplate:" + OrderListDoc);
		}
		
		LOG.debug("Template of getOrderList : " + getXMLString(OrderListDoc.getDocument()));
		return OrderListDoc.getDocument();
	}
	
	/**
	 * Call to check if required node/tag is available in the Input Document
	 * @param 	inpDoc
	 * @param 	tagName
	 * @returns	boolean true/false
	 */
	public static boolean isNodeAvailable(Document inpDoc,String tagName) 
	{
		// Matches the tag at any depth in the document, so an OrderLine anywhere counts.
		if ((null!=inpDoc) && (null!=inpDoc.getElementsByTagName(tagName)) && (null!=inpDoc.getElementsByTagName(tagName).item(0)))
			return true;
		else
			return false;
	}
	
	/**
	 * This method is used to get the String of the input Document
	 * @param document
	 * @return str (String of the XML)
	 */
	public static String getXMLString(Document document){
			return serialize(document);
	}

	/**
	 * Uses org.apache.xml.serialize.XMLSerializer to serialize an xml document/node to a string
	 * @param node
	 * @return string
	 */
	public static String serialize(Node node)
	{
		// Defaults to ISO-8859-1 with indenting.
		return serialize(node, "iso-8859-1", true);
	}


	/**
	 * Uses org.apache.xml.serialize.XMLSerializer to serialize an xml document/node to a string
	 * @param	node
	 * @param	encoding
	 * @param	indenting
	 * @return	string
	**/
	public static String serialize(Node node, String encoding, boolean indenting)
	{
		OutputFormat outFmt = null;
		StringWriter strWriter = null;
		XMLSerializer xmlSerializer = null;
		String retVal = null;
			
		try {	
			outFmt = new OutputFormat("xml", encoding, indenting);
			// No XML declaration is written, so the string can be logged or embedded directly.
			outFmt.setOmitXMLDeclaration(true);		
			strWriter = new StringWriter();		
			xmlSerializer = new XMLSerializer(strWriter, outFmt);	
			short ntype = node.getNodeType();
			switch (ntype)
			{
		        case Node.DOCUMENT_FRAGMENT_NODE:
		        	xmlSerializer.serialize((DocumentFragment)node);
		            break;
		        case Node.DOCUMENT_NODE:
		        	xmlSerializer.serialize((Document)node);
		            break;	       
		        case Node.ELEMENT_NODE:
		            xmlSerializer.serialize((Element)node);
					break;
		        default:
		        	// Any other node type leads to the catch below, so the caller receives this
		        	// message text instead of XML.
		        	throw new IOException("Can serialize only Document, DocumentFragment and Element type nodes");
			}		
			retVal = strWriter.toString();
		}
		catch(IOException ie) {
			// Serialization failures come back as the exception message, not as a thrown
			// exception.
			retVal = ie.getMessage();
		}
		finally {
			try {
				strWriter.close();
			}
			catch(IOException ie) {	
				retVal = ie.getMessage();
			}
		}
		return retVal;
	}






}
