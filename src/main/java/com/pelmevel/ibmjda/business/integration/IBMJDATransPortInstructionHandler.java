/*
 * Turns an inbound load message (a root element carrying ManifestNo, HostAction and Shipment
 * elements) into a single multiApi call. handleCreateCancel wraps each Shipment in a
 * createShipment entry for ADD or a changeShipment entry for CANCEL. handleChange fetches the
 * shipments already stored under the load's ManifestNo through getShipmentList, keys both sides by
 * ShipmentNo with buildMap, and lets buildInputForChange emit delete, recreate and create entries.
 * Both handlers store the passed environment in the shared env field before the private helpers
 * read it, and both return the input document. The static invokeAPI overloads all go through one
 * client handle obtained at class load, and the serialize helpers render documents for debug
 * logging.
 */
package com.pelmevel.ibmjda.business.integration;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.dom.YFCNodeList;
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
import org.w3c.dom.Node;

public class IBMJDATransPortInstructionHandler {
		
    
	
	/**
	 * Shared by every instance; the static block below logs through it, so it must be initialised
	 * before that block runs, which its earlier position guarantees.
	 */
	private static YFCLogCategory LOG = YFCLogCategory.instance(IBMJDATransPortInstructionHandler.class);
    /**
     * Overwritten at the start of each handler and read by getShipmentList, so the private helpers
     * only see the environment of the most recent handler call on this instance.
     */
    public YFSEnvironment env = null;

	public static final String A_ORDER_NO  = "OrderNo";
	public static final String API_GET_SHIPMENT_LIST = "getShipmentList";
	public static final String V_YES = "Y";
	public static final String A_ENTERPRISE_CODE = "EnterpriseCode";
	public static final String A_DOCUMENT_TYPE = "DocumentType";
	public static final String V_DOCTYPE_TO = "0006";
	public static final String A_ACTION = "Action";
	public static final String V_MODIFY = "Modify";
	public static final String E_ITEM = "Item";
	public static final String A_ITEM_ID = "ItemID";
	public static final String V_DELETE="Delete";
	public static final String A_MANIFEST_NO = "ManifestNo";
	public static final String A_HOST_ACTION = "HostAction";
	public static final String V_ADD = "ADD";
	public static final String V_CHANGE = "CHANGE";
	public static final String V_CANCEL = "CANCEL";
	public static final String E_SHIPMENT = "Shipment";
	public static final String E_API_MULTI_API = "MultiApi";
	public static final String API_MULTI_API = "multiApi";
	public static final String E_API = "API";
	public static final String A_API_NAME = "Name";
	public static final String V_API_NAME_CREATESHIPMENT = "createShipment";
	public static final String V_API_NAME_CHANGESHIPMENT = "changeShipment";
	public static final String E_INPUT = "Input";
	public static final String A_SHIPMENT_NO = "ShipmentNo";
	public static final String A_SELLER_ORGANIZATION ="SellerOrganizationCode";
	public static final String A_SHIPNODE = "ShipNode";
	public static final String A_CANCEL_REMOVEDQTY = "CancelRemovedQuantity";
	public static final String a_OVERRIDERULE = "OverrideModificationRules";
	
	
/**
 * Obtained once when the class loads. If the lookup throws, the exception is only logged and this
 * stays null, so the first invokeAPI call fails instead.
 */
private static YIFApi api;
	
	static{
		try {
			api = YIFClientFactory.getInstance().getApi();
		} catch (Exception excp) {
			LOG.log(YFCLogLevel.ERROR, excp.getMessage());
		}
	}

	/**
	 * by using this you can call api using desired environment...
	 * @param env
	 * @param apiName
	 * @param inDoc
	 * @return
	 * @throws Exception
	 */
	public static Document invokeAPI(YFSEnvironment env, String apiName, Document inDoc) throws Exception {
		// No template is set here: whatever template the environment already holds for apiName
		// applies to the call.
		return api.invoke(env, apiName, inDoc);
	}

	/**
	 * Takes the output template as a document rather than by name; getShipmentList uses this form.
	 */
	public static Document invokeAPI(YFSEnvironment env, Document template, String apiName, Document inDoc) throws Exception {
		// The template applies to apiName on this environment only for this call, even when it
		// throws, so later calls with the same environment are unaffected.
		env.setApiTemplate(apiName, template);
		try {
			return api.invoke(env, apiName, inDoc);
		} finally {
			env.clearApiTemplate(apiName);
		}
	}
	
	/**
	 * by using this you can call api using desired environment...
	 * @param env
	 * @param templateName
	 * @param apiName
	 * @param inDoc
	 * @return
	 * @throws Exception
	 */
	public static Document invokeAPI(YFSEnvironment env, String templateName, String apiName, Document inDoc) throws Exception {
		// Binds the template by name for this one call and, as with the document overload, clears
		// it in finally even if the call throws.
		env.setApiTemplate(apiName, templateName);
		try {
			return api.invoke(env, apiName, inDoc);
		} finally {
			env.clearApiTemplate(apiName);
		}
	}

	/**
	 * Any HostAction other than exactly ADD or CANCEL (comparison is case-sensitive) builds
	 * nothing and calls no API; the input is still returned.
	 */
	public Document handleCreateCancel(YFSEnvironment yfsEnv,Document inXML) throws Exception{
		env = yfsEnv;	
		YFCDocument docInXML = YFCDocument.getDocumentFor(inXML);
		LOG.debug("docInXML = " + getXMLString(inXML));
		LOG.debug("input document " + getXMLString(inXML));
		YFCDocument multiApiDoc = YFCDocument.createDocument(E_API_MULTI_API);
		YFCElement multiApiElem = multiApiDoc.getDocumentElement();
		YFCElement eleInputLoad = docInXML.getDocumentElement();
		String inLoadID = eleInputLoad.getAttribute(A_MANIFEST_NO);
		String hostAction = eleInputLoad.getAttribute(A_HOST_ACTION);
		LOG.debug("Processin LOAD ID :  "+inLoadID+" for Action="+hostAction);
		
		if(hostAction.equals(V_ADD)){ 
			LOG.debug("host action + "+hostAction);
			  // getElementsByTagName matches Shipment elements at any depth, not only direct
			  // children, and each one gets its own entry in document order.
			  YFCNodeList<YFCElement> shipments = eleInputLoad.getElementsByTagName(E_SHIPMENT);
			   int numShipments = shipments.getLength();
			   for (int j = 0; j < numShipments; j++) {
			    YFCElement shipment = (YFCElement)shipments.item(j);			    
			    YFCElement apiElem = multiApiElem.createChild(E_API);
			    apiElem.setAttribute(A_API_NAME, V_API_NAME_CREATESHIPMENT);
			  	YFCElement inputElem = apiElem.createChild(E_INPUT);
			    // importNode makes a deep copy owned by multiApiDoc, because a DOM node from the
			    // input document cannot be appended to another document directly.
			    inputElem.appendChild(multiApiDoc.importNode(shipment, true));
			   }
			   LOG.debug("multiapi input  + " + getXMLString(multiApiDoc.getDocument()));
			   // The whole batch goes out as one multiApi call; the result is only logged. Unlike
			   // handleChange, this call is made even when no Shipment was found.
			   YFCDocument multiApioutput =  YFCDocument.getDocumentFor(invokeAPI(env,API_MULTI_API,multiApiDoc.getDocument()));
			   LOG.debug("Output call MultiApi :  "+multiApioutput);
	   }else if  (hostAction.equals(V_CANCEL)){
		   	LOG.debug("host action : "+hostAction);
		   	YFCNodeList<YFCElement> shipments = eleInputLoad.getElementsByTagName(E_SHIPMENT);
		   	int numShipments = shipments.getLength();
		   	for (int j = 0; j < numShipments; j++) {
		   		YFCElement shipment = (YFCElement)shipments.item(j);
		   		YFCElement apiElem = multiApiElem.createChild(E_API);
		   		// The incoming Shipment is passed to changeShipment exactly as received, so
		   		// whatever Action or attributes the cancel needs must already be on it.
		   		apiElem.setAttribute(A_API_NAME, V_API_NAME_CHANGESHIPMENT);
		   		YFCElement inputElem = apiElem.createChild(E_INPUT);
		   		inputElem.appendChild(multiApiDoc.importNode(shipment, true));
		   	}
		   LOG.debug("multiapi input  + " + getXMLString(multiApiDoc.getDocument()));
		   YFCDocument multiApioutput =  YFCDocument.getDocumentFor(invokeAPI(env,API_MULTI_API,multiApiDoc.getDocument()));
		   LOG.debug("Output call MultiApi :  "+multiApioutput);
	   }
		// The input document is returned unchanged and the multiApi output is discarded.
		return inXML;
	}

	public Document handleChange(YFSEnvironment yfsEnv,Document inXML) throws Exception{
		env = yfsEnv;
		Map inShipments = new HashMap();
		Map omsShipments = new HashMap();
		LOG.debug("input document " + getXMLString(inXML));
		
		YFCDocument docInXML = YFCDocument.getDocumentFor(inXML);
		LOG.debug("docInXML = " + getXMLString(inXML));
		// buildMap only looks at direct children of the root here, unlike handleCreateCancel,
		// which also picks up nested Shipment elements.
		inShipments = buildMap(docInXML);
		YFCDocument multiApiDoc = YFCDocument.createDocument(E_API_MULTI_API);
		
		YFCElement eleInputLoad = docInXML.getDocumentElement();
		String inLoadID = eleInputLoad.getAttribute(A_MANIFEST_NO);
		String hostAction = eleInputLoad.getAttribute(A_HOST_ACTION);
		LOG.debug("Processing LOAD ID :  "+inLoadID + " for Action "+hostAction);
		  
		YFCDocument docInputToGetShipmentList = null;
		Document outputOfGetShipmentListdoc =null;
		YFCDocument docOutputOfGetShipmentList = null;
		// The query carries only ManifestNo, so the shipments found depend on that attribute
		// alone.
		docInputToGetShipmentList = YFCDocument.createDocument(E_SHIPMENT);
		YFCElement eleInputShipment = docInputToGetShipmentList.getDocumentElement();
		eleInputShipment.setAttribute(A_MANIFEST_NO, inLoadID);
		// OMS shipments are looked up by the load's ManifestNo alone. Whatever that returns
		// becomes the set compared against the input. A load without ManifestNo has none: the
		// lookup would match every shipment, and the second pass would delete them.
		if(inLoadID != null && !inLoadID.isEmpty()){
			outputOfGetShipmentListdoc = getShipmentList(docInputToGetShipmentList);
			docOutputOfGetShipmentList = YFCDocument.getDocumentFor(outputOfGetShipmentListdoc);
			omsShipments =  buildMap(docOutputOfGetShipmentList);
		}
		// When the lookup was skipped, omsShipments is still the empty map, so every incoming
		// shipment becomes a plain createShipment entry and nothing is deleted.
		buildInputForChange(multiApiDoc,inShipments,omsShipments);
		 LOG.debug("multiAPI input : "+ getXMLString(multiApiDoc.getDocument()));
		 // Skips the call when no API entry was generated, which only happens when the input has
		 // no Shipment children and the lookup found none.
		 if(isNodeAvailable(multiApiDoc.getDocument(),E_API)){
			YFCDocument multiApioutput =  YFCDocument.getDocumentFor(invokeAPI(env,API_MULTI_API,multiApiDoc.getDocument()));
			LOG.debug("Output call MultiApi :  "+multiApioutput);
	   	 }
	   return inXML;
		}
		
	
	/**
	 * Fills the multiApi document: incoming shipments already in OMS are deleted and
	 * recreated, new ones are created, and OMS shipments missing from the input are deleted.
	 * @param docInputForChange
	 * @param inShipments
	 * @param omsShipments
	 * @throws Exception
	 */
	private void buildInputForChange(YFCDocument docInputForChange, Map<String,YFCElement> inShipments,
			Map<String,YFCElement> omsShipments) throws Exception{
		// Entries are appended in two passes: first one or two per incoming shipment, then one
		// delete per stored shipment missing from the input.
		YFCElement multiApiElem = docInputForChange.getDocumentElement();
		 // HashMap iteration order is unspecified, so entries for different shipments need not
		 // follow the input order; only a delete and its recreate stay paired and in that order.
		 Iterator iterator=inShipments.entrySet().iterator();
		 while(iterator.hasNext()){
			Map.Entry mapEntry  = (Map.Entry)iterator.next();
			String inShipmentNo  = (String) mapEntry.getKey();
			YFCElement inShipmentElem = (YFCElement) mapEntry.getValue();
			// For a replaced shipment the delete request takes ShipNode and SellerOrganizationCode
			// from the incoming element, not from the stored record.
			String inShipNode =  inShipmentElem.getAttribute(A_SHIPNODE);
			String inSellerOrg =  inShipmentElem.getAttribute(A_SELLER_ORGANIZATION);
			
			// Example: input {S1, S2} and stored {S2, S3} give createShipment S1; changeShipment
			// delete S2 then createShipment S2; and finally changeShipment delete S3, which is
			// four entries in all.
			if(omsShipments.containsKey(inShipmentNo)){
				
				YFCDocument docInputForDelete = YFCDocument.createDocument(E_SHIPMENT);
				YFCElement shipmentElemForDelete  = docInputForDelete.getDocumentElement();
				shipmentElemForDelete.setAttribute(A_ACTION, V_DELETE);
				shipmentElemForDelete.setAttribute(A_SELLER_ORGANIZATION,inSellerOrg);
				shipmentElemForDelete.setAttribute(A_SHIPNODE, inShipNode);
				// Every delete request carries CancelRemovedQuantity N and
				// OverrideModificationRules Y, and the fixed DocumentType set below, whatever the
				// incoming shipment holds.
				shipmentElemForDelete.setAttribute(A_CANCEL_REMOVEDQTY, "N");
				shipmentElemForDelete.setAttribute(a_OVERRIDERULE, V_YES);
				shipmentElemForDelete.setAttribute(A_SHIPMENT_NO, inShipmentNo);
				shipmentElemForDelete.setAttribute(A_DOCUMENT_TYPE, V_DOCTYPE_TO);
				
			    // The delete entry is appended before the create entry, so within the batch the
			    // stored shipment goes away before the same ShipmentNo is created again.
			    YFCElement apiElem = multiApiElem.createChild(E_API);
			    apiElem.setAttribute(A_API_NAME, V_API_NAME_CHANGESHIPMENT);
			  	YFCElement inputElem = apiElem.createChild(E_INPUT);
			    // The delete request was built in its own document, so it also has to be imported
			    // before appending.
			    inputElem.appendChild(docInputForChange.importNode(shipmentElemForDelete, true));
			    
			    YFCElement apiElemc = multiApiElem.createChild(E_API);
			    apiElemc.setAttribute(A_API_NAME, V_API_NAME_CREATESHIPMENT);
			  	YFCElement inputElemc = apiElemc.createChild(E_INPUT);
			  inputElemc.appendChild(docInputForChange.importNode(inShipmentElem, true));
			}else{
				// shipment not yet in OMS: create it
				YFCElement apiElemc = multiApiElem.createChild(E_API);
			    apiElemc.setAttribute(A_API_NAME, V_API_NAME_CREATESHIPMENT);
			  	YFCElement inputElemc = apiElemc.createChild(E_INPUT);
			  inputElemc.appendChild(docInputForChange.importNode(inShipmentElem, true));
			}
		 }
		 Iterator iterator2 = omsShipments.entrySet().iterator();
		 while(iterator2.hasNext()){
			 Map.Entry mapEntry  = (Map.Entry)iterator2.next();
				String omsShipmentNo  = (String) mapEntry.getKey();
				YFCElement omsShipment = (YFCElement) mapEntry.getValue();
				String omsSellerOrg = omsShipment.getAttribute(A_SELLER_ORGANIZATION);
				String omsShipNode = omsShipment.getAttribute(A_SHIPNODE);
				// Only stored shipments whose ShipmentNo is absent from the input are deleted;
				// those matched in the first pass were already handled there.
				if(!inShipments.containsKey(omsShipmentNo)){
					YFCDocument docInputForDelete = YFCDocument.createDocument(E_SHIPMENT);
					YFCElement shipmentElemForDelete  = docInputForDelete.getDocumentElement();
					shipmentElemForDelete.setAttribute(A_ACTION, V_DELETE);
					shipmentElemForDelete.setAttribute(A_SELLER_ORGANIZATION,omsSellerOrg);
					shipmentElemForDelete.setAttribute(A_SHIPNODE, omsShipNode);
					shipmentElemForDelete.setAttribute(A_CANCEL_REMOVEDQTY, "N");
					shipmentElemForDelete.setAttribute(a_OVERRIDERULE, V_YES);
					shipmentElemForDelete.setAttribute(A_SHIPMENT_NO, omsShipmentNo);
					shipmentElemForDelete.setAttribute(A_DOCUMENT_TYPE, V_DOCTYPE_TO);
					
				    YFCElement apiElem = multiApiElem.createChild(E_API);
				    apiElem.setAttribute(A_API_NAME, V_API_NAME_CHANGESHIPMENT);
				  	YFCElement inputElem = apiElem.createChild(E_INPUT);
				    inputElem.appendChild(docInputForChange.importNode(shipmentElemForDelete, true));
					
				}
		 }
		 
	}
	
	/**
	 * Maps ShipmentNo to the Shipment child elements of the document root.
	 * @param docLoadShipments
	 * @return
	 */
	private   Map<String,YFCElement>  buildMap(YFCDocument docLoadShipments){
		// Used for both the input load and the getShipmentList output, whose roots differ but both
		// hold Shipment children.
		Map<String,YFCElement> shipmentMap = new HashMap();
		YFCElement loadOrShipments	 = docLoadShipments.getDocumentElement();
		// Only direct children are visited; Shipment elements nested deeper are not mapped.
		Iterator<YFCElement> itr = loadOrShipments.getChildren().iterator();
		YFCElement shipment =  null;
		String shipmentNo = null;
		
		while(itr.hasNext()){
			shipment = itr.next();
			// Children with any other name are skipped.
			if(shipment!=null&&shipment.getNodeName().equals(E_SHIPMENT)){
				shipmentNo = shipment.getAttribute(A_SHIPMENT_NO);
				// A repeated ShipmentNo overwrites the earlier entry, so only the last Shipment
				// with that number survives.
				shipmentMap.put(shipmentNo,shipment);
			}
		}
		LOG.debug("size of shipmentMap is "+shipmentMap.size());
		return shipmentMap;
	}	
	
	
	
	/**
	 * getShipmentList
	 * @param docInputToGetShipmentList
	 * @return
	 * @throws Exception
	 */
	private  Document getShipmentList(YFCDocument docInputToGetShipmentList) throws Exception {
	
		Document getShipmentListRespDoc = null;
		// The timer and input logging run only at verbose level; the API call itself runs in every
		// case.
		if(LOG.isVerboseEnabled()) {
			LOG.beginTimer("Begin getShipmentList()");
			LOG.debug("Calling getShipmentList with input:" + docInputToGetShipmentList);
		}
		
		// The template stays bound to getShipmentList on this environment until it is cleared
		// after the call, whether it returns or throws.
		getShipmentListRespDoc = invokeAPI(env,getShipmentListTemplateForChange(),API_GET_SHIPMENT_LIST,docInputToGetShipmentList.getDocument());
		
		if(LOG.isVerboseEnabled()) {
			LOG.endTimer("End getShipmentList()");
		}
		return getShipmentListRespDoc;
	}
	
	
	/**
	 * getShipmentListTemplateForChange
	 * @return
	 */
	private  Document getShipmentListTemplateForChange()
	{
		if(LOG.isVerboseEnabled()){
			LOG.beginTimer("Begin getShipmentListTemplateForChange()");
		}
		
		// The empty-valued attributes name the Shipment attributes requested in the output; the
		// change logic reads ShipmentNo, SellerOrganizationCode and ShipNode from the returned
		// elements.
		String templateStr = "<Shipments>"										
									+"<Shipment ShipmentNo=\"\" DocumentType=\"\" ReceivingNode=\"\" EnterpriseCode=\"\" SellerOrganizationCode=\"\" ManifestNo=\"\" ShipNode=\"\" >"										
									+"</Shipment></Shipments>";



		YFCDocument ShipmentListDoc = YFCDocument.getDocumentFor(templateStr);
			
		if(LOG.isVerboseEnabled()) {
			LOG.endTimer("End getShipmentListTemplateForChange()");
			LOG.debug(" getShipmentListTemplateForChange:" + ShipmentListDoc);
		}
		LOG.debug("Template of getOrderList : "+getXMLString(ShipmentListDoc.getDocument()));
		// A fresh template document is parsed on every call, so nothing is shared between calls.
		return ShipmentListDoc.getDocument();
	}	

	/**
	 * True when the document has at least one element with that tag at any depth; a null document
	 * gives false.
	 */
	public static boolean isNodeAvailable(Document inpDoc, String tagName) {

		if (null!=inpDoc && null!= inpDoc.getElementsByTagName(tagName)
				&& null != inpDoc.getElementsByTagName(tagName).item(0))
			return true;
		else
			return false;
	}


	/**
	 * Returns serialized XML for passed document with indentation and encoding
	 * "iso-8859-1"
	 * 
	 * @param document
	 * @return
	 */
	public static String getXMLString(final Document document) {

		// Same as serialize, with the document as the root node.
		return serialize(document);
	}


	/**
	 * Returns serialized XML for passed DOM node with indentation and encoding
	 * "iso-8859-1"
	 * 
	 * @param node
	 * @return
	 */
	public static String serialize(final Node node) {

		// Fixes the encoding label to iso-8859-1 and turns indentation on.
		return serialize(node, "iso-8859-1", true);
	}


	/**
	 * Returns serialized XML for passed DOM node
	 * 
	 * @param node
	 * @param encoding
	 * @param indenting
	 * @return
	 */
	public static String serialize(final Node node, final String encoding,
		final boolean indenting) {

		OutputFormat outFmt = null;
		StringWriter strWriter = null;
		XMLSerializer xmlSerializer = null;
		String retVal = null;
		short ntype;

		try {
			outFmt = new OutputFormat("xml", encoding, indenting);

			// setting this to false outputs the xml declaration
			outFmt.setOmitXMLDeclaration(true);
			strWriter = new StringWriter();

			xmlSerializer = new XMLSerializer(strWriter, outFmt);

			// Only element, document-fragment and document nodes can be written; any other type
			// raises the IOException below, which the catch block turns into the return value.
			ntype = node.getNodeType();

			switch (ntype) {
			case org.w3c.dom.Node.ELEMENT_NODE:
				xmlSerializer.serialize((org.w3c.dom.Element) node);
				break;

			case org.w3c.dom.Node.DOCUMENT_FRAGMENT_NODE:
				xmlSerializer.serialize((org.w3c.dom.DocumentFragment) node);
				break;

			case org.w3c.dom.Node.DOCUMENT_NODE:
				xmlSerializer.serialize((org.w3c.dom.Document) node);
				break;

			default:
				throw new java.io.IOException(
					"Can serialize only Document, DocumentFragment and Element type nodes");
			} // end of switch()

			retVal = strWriter.toString();
			}

		catch (IOException e) {
			// Failures are never thrown to callers: the exception message is returned in place of
			// the XML, which suits the logging callers.
			retVal = e.getMessage();
		}

		finally {

			try {
				// Closing a StringWriter has no effect on its buffer, so the text captured above
				// is kept.
				strWriter.close();
			}
			catch (IOException ie) {
				retVal = ie.getMessage();
			}
		}

		return retVal;
	}	
 }
