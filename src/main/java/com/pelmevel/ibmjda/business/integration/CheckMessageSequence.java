package com.pelmevel.ibmjda.business.integration;

import com.pelmevel.interop.japi.YIFApi;
import com.pelmevel.interop.japi.YIFClientFactory;
import com.pelmevel.yfc.date.YTimestamp;
import com.pelmevel.yfc.dom.YFCDocument;
import com.pelmevel.yfc.dom.YFCElement;
import com.pelmevel.yfc.log.YFCLogCategory;
import com.pelmevel.yfc.log.YFCLogLevel;
import com.pelmevel.yfc.util.YFCException;
import com.pelmevel.yfs.japi.YFSEnvironment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentFragment;
import org.w3c.dom.Element;
import org.w3c.dom.Node;


public class CheckMessageSequence{

  //Log
   private static YFCLogCategory LOG=YFCLogCategory.instance(CheckMessageSequence.class);
   public YFSEnvironment env=null;
   public static final String A_ORDER_NO = "OrderNo";
   public static final String E_ORDER = "Order";
   public static final String API_GET_ORDER_LIST = "getOrderList";
   public static final String A_MODIFYTS = "Modifyts";
   public static final String A_LAST_MODIFYTS = "LastModifiedDateTime";
   public static final String A_MANIFEST_NO = "ManifestNo";
   public static final String E_SHIPMENT = "Shipment";
   public static final String API_GET_SHIPMENT_LIST = "getShipmentList";
   public static final String A_SHIPNODE = "ShipNode";
   public static final String A_SHIPMENT_NO = "ShipmentNo";
   private static YIFApi api;
   
   public static final String E_REFERENCE = "Reference";
   public static final String A_NAME = "Name";
   public static final String A_VALUE = "Value";
   public static final String E_ADDITIONAL_DATE = "AdditionalDate";
   public static final String E_ORDER_DATE = "OrderDate";
   public static final String A_ACUTAL_DATE = "ActualDate";
   public static final String A_DATETYPE = "DateTypeId";
   public static final String V_JDA_LASTUPDATETIME = "JDA_LASTUPDATETIME";
   public static final String V_JDA_LASTUPDATETIME_ORD = "JDA_LASTUPDATETIME_ORD";
   

   /*
    * Static Acquirer
    */
   static {
     try {
       // Runs once when the class loads. If getApi fails, the error is only logged and api stays
       // null, so every later invokeAPI call fails with a NullPointerException.
       api = YIFClientFactory.getInstance().getApi();
     
     } catch (Exception excp) {
       LOG.log(YFCLogLevel.ERROR, excp.getMessage());
     }
   }
   
   
   /**
    * Invokes the given API.
    *
    * @param env the Yantra environment <code>YFSEnvironment</code>
    * @param apiName the name of the api to invoke <code>String</code>
    * @param inDoc the input xml for the api <code>Document</code>
    *
    * @return the returned xml <code>Document</code>
    * @throws Exception In case of error thrown by the API
    */
    public static Document invokeAPI(YFSEnvironment env, String apiName, Document inDoc) throws Exception {
        return api.invoke(env, apiName, inDoc);
    }
    
    /**
     * Invokes the given API.
     *
     * @param env the Yantra environment <code>YFSEnvironment</code>
     * @param template the template to set for the api <code>Document</code>
     * @param apiName the name of the api to invoke <code>String</code>
     * @param inDoc the input xml for the api <code>Document</code>
     *
     * @return the returned xml <code>Document</code>
     * @throws Exception  In case of error thrown by the API
     * @see #invokeAPI(YFSEnvironment, String, Document)
     */
    public static Document invokeAPI(YFSEnvironment env, Document template, String apiName, Document inDoc) throws Exception {
        Document returnDoc = null;
        // The template stays registered on env for this apiName only until the call returns or
        // throws.
        env.setApiTemplate(apiName, template);
        try {
          returnDoc = api.invoke(env, apiName, inDoc);
        } finally {
          env.clearApiTemplate(apiName);
        }
        return returnDoc;
    }

    /**
     * Invokes the given API with the template provided.
     *
     * @param env the Yantra environment <code>YFSEnvironment</code>
     * @param templateName the template name to set for the api <code>String</code>
     * @param apiName the name of the api to invoke <code>String</code>
     * @param inDoc the input xml for the api <code>Document</code>
     *
     * @return the returned xml <code>Document</code>
     * @throws Exception In case of error thrown by the API
     * @see #invokeAPI(YFSEnvironment, Document, String, Document)
     */
    public static Document invokeAPI(YFSEnvironment env, String templateName, String apiName, Document inDoc) throws Exception {
        Document returnDoc = null;
        env.setApiTemplate(apiName, templateName);
        try {
          returnDoc = api.invoke(env, apiName, inDoc);
        } finally {
          env.clearApiTemplate(apiName);
        }
        return returnDoc;
    }

   
    
    
 
    /**
     * This method expects a document of the Order xml.  It extracts the order number from the Order
     * element and reads the OrderDate element, whose DateTypeId must be JDA_LASTUPDATETIME_ORD
     * with an ActualDate set; otherwise an exception is thrown.
     * 
     * This method fetches the order details from OMS and compares the incoming ActualDate with
     * the one stored in OMS.  If the incoming date is not later than the OMS date it throws an
     * exception, else it returns the input unchanged.
     * 
     */
    public Document checkOrderSequence(YFSEnvironment yfsEnv, Document inXML) throws Exception{
      YFCDocument docInputToGetOrderList = null;
      Document outputOfGetOrderListdoc = null;
      YFCDocument docOutputOfGetOrderList = null;
      YFCElement eleOutputGOLOrder = null;
      String strOrderNo = "";
      // The environment is stored on the instance because getOrderList and getShipmentList read
      // env rather than taking it as a parameter.
      this.env = yfsEnv;
       
      YFCDocument docInXML = YFCDocument.getDocumentFor(inXML);
      LOG.debug("docInXML = " + getXMLString(inXML));
      //constructing the input xml
      YFCElement eleInputOrder = (YFCElement)docInXML.getElementsByTagName(E_ORDER).item(0);
      LOG.debug("docInXML = " + eleInputOrder.getString());
      strOrderNo = eleInputOrder.getAttribute(A_ORDER_NO);
      // Only the first OrderDate in the input is considered. Its absence is rejected in the final
      // else branch.
      YFCElement inputOrderDate = (YFCElement)docInXML.getElementsByTagName(E_ORDER_DATE).item(0);
      if(inputOrderDate != null){
        YTimestamp strModifyTSIn = inputOrderDate.getYTimestampAttribute(A_ACUTAL_DATE);
        String strDateTypeid = inputOrderDate.getAttribute(A_DATETYPE);
        // Both conditions must hold before OMS is queried. A missing ActualDate or any other
        // DateTypeId is rejected below, so only a dated JDA_LASTUPDATETIME_ORD entry can pass.
        if(strDateTypeid.equals(V_JDA_LASTUPDATETIME_ORD) && strModifyTSIn !=null){
          docInputToGetOrderList = YFCDocument.createDocument(E_ORDER);
          YFCElement eleInputGOLOrder = docInputToGetOrderList.getDocumentElement();
          eleInputGOLOrder.setAttribute(A_ORDER_NO, strOrderNo);
          outputOfGetOrderListdoc = getOrderList(docInputToGetOrderList);
          // When OMS returns no Order for this OrderNo, no comparison is made and the input is
          // returned unchanged. An order not yet known to OMS is therefore always accepted.
          if(isNodeAvailable(outputOfGetOrderListdoc, E_ORDER)){
            docOutputOfGetOrderList = YFCDocument.getDocumentFor(outputOfGetOrderListdoc);
            eleOutputGOLOrder = (YFCElement)docOutputOfGetOrderList.getElementsByTagName(E_ORDER).item(0);
            // The stored order's own JDA_LASTUPDATETIME_ORD date is compared, whatever other
            // OrderDates come first. The template asks for ActualDate and DateTypeId on each OrderDate.
            YTimestamp strModifyTSOut = getActualDate(eleOutputGOLOrder, E_ORDER_DATE, V_JDA_LASTUPDATETIME_ORD);
            // A true result means the incoming date is on or before the stored one. For example,
            // incoming 10:00:05 against OMS 10:00:05 is rejected, and incoming 10:00:06 passes.
            if(checkDateSequence(strModifyTSIn, strModifyTSOut)){//this is an in correct sequence
              YFCException ex = new YFCException("YFS10363");
              ex.setAttribute("Error Message: "
                  ,"OMS Actual Date is greater than or equal to the incoming Actual Date");
              throw ex;
            }
          }
        } else {
          YFCException ex = new YFCException("YFS10363");
          ex.setAttribute("Error Message: "
              ,"Incoming Actual Date is empty or DateTypeId is not "+V_JDA_LASTUPDATETIME_ORD);
          throw ex;
        }
        
      } else {
        YFCException ex = new YFCException("YFS10363");
        ex.setAttribute("Error Message: "
            ,"Last Modified Date not found for the order ...");
        throw ex;
      }
      
      
      // On success, the original input Document is passed through untouched.
      return inXML;
    }
  
    /**
     * Compares the incoming JDA_LASTUPDATETIME date of the load with the dates of the
     * shipments of that load in OMS and throws an exception if the incoming date is not later.
     */
    public Document checkLoadSequence(YFSEnvironment yfsEnv, Document inXML) throws Exception{
     YFCDocument docInputToGetShipmentList = null;
     Document outputOfGetShipmentListdoc = null;
     YFCDocument docOutputOfGetShipmentList = null;
     // Stored for the same reason: getShipmentList uses the instance field env.
     env = yfsEnv;
     String inLoadID = ""; 
     Map omsShipments = new HashMap();
     
     YFCDocument docInXML = YFCDocument.getDocumentFor(inXML);
     LOG.debug("docInXML = " + getXMLString(inXML));
     // The ManifestNo is read from the root element itself, whatever its tag name.
     YFCElement eleInputLoad = docInXML.getDocumentElement();
     
     inLoadID = eleInputLoad.getAttribute(A_MANIFEST_NO);//manifest no of the load    
   
     YFCElement inputAdditionalDate = (YFCElement)docInXML.getElementsByTagName(E_ADDITIONAL_DATE).item(0);
     if(inputAdditionalDate != null){
       YTimestamp strModifyTSIn = inputAdditionalDate.getYTimestampAttribute(A_ACUTAL_DATE);
       String strDateTypeid = inputAdditionalDate.getAttribute(A_DATETYPE);
       // Only a dated JDA_LASTUPDATETIME entry triggers the check. Any other DateTypeId, one
       // without ActualDate, or no AdditionalDate at all, lets the input through unchanged.
       if(strDateTypeid.equals(V_JDA_LASTUPDATETIME) && strModifyTSIn != null){
         docInputToGetShipmentList = YFCDocument.createDocument(E_SHIPMENT);
         YFCElement eleInputShipment = docInputToGetShipmentList.getDocumentElement();
         eleInputShipment.setAttribute(A_MANIFEST_NO, inLoadID);
         
         //call getShipmentList to get shipments among which we need to find the ModificationDate
         outputOfGetShipmentListdoc = getShipmentList(docInputToGetShipmentList);
         // With no Shipment in the response, omsShipments stays the empty map created above. The
         // loop then never runs, and the input is returned unchanged.
         if(isNodeAvailable(outputOfGetShipmentListdoc, E_SHIPMENT)){
           docOutputOfGetShipmentList = YFCDocument.getDocumentFor(outputOfGetShipmentListdoc);
           omsShipments = buildMap(docOutputOfGetShipmentList);
         } 
         
         Iterator iterator = omsShipments.entrySet().iterator();
         while(iterator.hasNext()){
           Map.Entry mapEntry = (Map.Entry) iterator.next();
           String omsShipmentNo = (String)mapEntry.getKey();
           YFCElement omsShipmentElem = (YFCElement)mapEntry.getValue();
           
           // Each stored shipment is compared by its own JDA_LASTUPDATETIME date.
           YTimestamp omsModifyTs = getActualDate(omsShipmentElem, E_ADDITIONAL_DATE, V_JDA_LASTUPDATETIME);
           LOG.debug("Input Date for inLoadID : " + inLoadID + " : strModifyTSIn  " +strModifyTSIn );
           LOG.debug("Input Date for shipment No in OMS :" + omsShipmentNo +" : omsModifyTs " +omsModifyTs );
           // The first failing comparison throws a plain Exception with no message, which stops
           // the check for the remaining shipments.
           if(checkDateSequence(strModifyTSIn, omsModifyTs)){//this is an incorrect sequence
            LOG.debug("Input Date for inLoadID : " + inLoadID + " : strModifyTSIn  " +strModifyTSIn );
             LOG.debug("Input Date for shipment No in OMS :" + omsShipmentNo +" : omsModifyTs " +omsModifyTs );
             throw new Exception();
             
             
           }
             
         }
       }
     }
    
     
     
     // Returned unchanged whether or not any shipments were compared.
     return inXML;
  }
  
  
  /**
   * Method to build the shipmentMap
   * @param docLoadShipments 
   *
   * 
   */
  private Map<String,YFCElement> buildMap(YFCDocument docLoadShipments) {
    Map<String, YFCElement> shipmentMap = new HashMap<String, YFCElement>();
    YFCElement loadOrShipments =  docLoadShipments.getDocumentElement();
    // Every direct child of the document element is taken as a Shipment. The getShipmentList
    // template limits these children to Shipment elements.
    Iterator<YFCElement> itr = loadOrShipments.getChildren().iterator();
    YFCElement shipment = null;
    String shipmentNo = null;
    while(itr.hasNext()){
      shipment = itr.next();
      if(shipment != null){
        shipmentNo = shipment.getAttribute(A_SHIPMENT_NO);
        // A repeated ShipmentNo overwrites the earlier entry, so each shipment number keeps only
        // its last element.
        shipmentMap.put(shipmentNo, shipment);
        
      }
    }
    LOG.debug("size of shipmentMap is " + shipmentMap.size());
    return shipmentMap;
  }
  
  private Document getShipmentList(YFCDocument docInputToGetShipmentList) throws Exception{
    Document getShipmentListRespDoc = null;
    if (LOG.isVerboseEnabled()) {
       LOG.beginTimer("Begin getShipmentList()");
       LOG.debug("Calling getShipmentList with input:" + docInputToGetShipmentList);
     }
       getShipmentListRespDoc = invokeAPI(env, getShipmentListTemplate(), API_GET_SHIPMENT_LIST, docInputToGetShipmentList.getDocument());
       if (LOG.isVerboseEnabled()) {
       LOG.endTimer("End getShipmentList()");
       }
    return getShipmentListRespDoc;
  }
  
  
  /**
   * Method to generate the template for getShipmentList
   * @return
   */
  private Document getShipmentListTemplate(){
    if (LOG.isVerboseEnabled()) {
      LOG.beginTimer("Begin getShipmentListTemplate()");
    }
    // The empty attribute values mark which fields getShipmentList should return. ShipmentNo keys
    // the map, and ActualDate with DateTypeId feeds the date check.
    String templateStr = "<Shipments>"
    + "<Shipment ShipmentNo=\"\" Modifyts=\"\" >"
    + "<AdditionalDates>"
    +"<AdditionalDate ActualDate=\"\" DateTypeId=\"\"/>"
    + "</AdditionalDates>"        
    + "</Shipment>"
    + "</Shipments>";

    YFCDocument ShipmentListDoc = YFCDocument.getDocumentFor(templateStr);
    if (LOG.isVerboseEnabled()) {
      LOG.endTimer("End getShipmentListTemplate()");
      LOG.debug(" getShipmentListTemplate:" + ShipmentListDoc);
    }
    
    LOG.debug("Template of getShipmentList api : "+getXMLString(ShipmentListDoc.getDocument()));
    return ShipmentListDoc.getDocument();
  }
  
  /**
   * Method to compare the 2 input timestamps
   * @param inDate
   * @param outDate
   * @return true if inDate is on or before outDate; false when no stored date outDate is given
   */
  private boolean checkDateSequence(YTimestamp inDate, YTimestamp outDate) {
    LOG.debug("Input Date for inLoadID : "+" : inDate  " +inDate );
    LOG.debug("Input Date for shipment No in OMS : " +": outDate " +outDate);
    // Equal timestamps count as out of sequence, so a resent message with the same ActualDate is
    // refused by both callers. A stored record without that date has nothing to compare against.
    if(outDate != null && inDate.lte(outDate))
        return true;
    else    
      return false;
  }
  
  /**
   * The ActualDate of the first element with that tag under parent whose DateTypeId is
   * dateTypeId, or null when there is none.
   */
  private YTimestamp getActualDate(YFCElement parent, String tagName, String dateTypeId){
    for (YFCElement date : parent.getElementsByTagName(tagName)) {
      if (dateTypeId.equals(date.getAttribute(A_DATETYPE))) {
        return date.getYTimestampAttribute(A_ACUTAL_DATE);
      }
    }
    return null;
  }

  /**
   * The getOrderList API gives the order details
   * @return
   * @throws Exception 
   */
  private Document getOrderList(YFCDocument docInputToGetOrderList) throws Exception{
    Document getOrderListRespDoc = null;
    if (LOG.isVerboseEnabled()) {
      LOG.beginTimer("Begin getOrderList()");
      LOG.debug("Calling getOrderList with input:" + docInputToGetOrderList);
    }
      getOrderListRespDoc = invokeAPI(env, getOrderListTemplate(), API_GET_ORDER_LIST, docInputToGetOrderList.getDocument());
      if (LOG.isVerboseEnabled()) {
        LOG.endTimer("End getOrderList()");
      }
    return getOrderListRespDoc;
  }
  
  
  /**
   * Method to generate the template for getOrderList
   * @return
   */
  private Document getOrderListTemplate(){
    if (LOG.isVerboseEnabled()) {
      LOG.beginTimer("Begin getOrderListTemplate()");
    }
    // The empty attribute values mark which fields getOrderList should return. ActualDate and
    // DateTypeId on OrderDate are the ones checkOrderSequence reads.
    String templateStr = "<OrderList>"
    + "<Order OrderNo=\"\" Modifyts=\"\" >"
    + "<OrderDates>"
    +"<OrderDate ActualDate=\"\" DateTypeId=\"\"/>"
    + "</OrderDates>"        
    + "</Order>"
    + "</OrderList>";

    YFCDocument OrderListDoc = YFCDocument.getDocumentFor(templateStr);
    if (LOG.isVerboseEnabled()) {
      LOG.endTimer("End getOrderListTemplate()");
      LOG.debug(" getOrderListTemplate:" + OrderListDoc);
    }
    
    LOG.debug("Template of getOrderList : "+getXMLString(OrderListDoc.getDocument()));
    return OrderListDoc.getDocument();
  }
    
    public static boolean isNodeAvailable(Document inpDoc,String tagName ){
      // A null document, a missing NodeList or an empty NodeList all give false, so callers can
      // pass an API response without checking it first.
      if( (null != inpDoc) &&(null != inpDoc.getElementsByTagName(tagName)) && (null != inpDoc.getElementsByTagName(tagName).item(0))){
        return true;
      }
      else{
        return false;
      }
    }
    /**
     * Get XML string for the given XML Document 
     * @param document
     * @return
     */
    public static String getXMLString(Document document){
      return serialize(document);
    }
    
    /**
     * Serialize the given node into an XML with default settings.
     * 
     * @param node
     * @return
     */
    public static String serialize(Node node){
      // Uses indented output with ISO-8859-1 encoding.
      return serialize(node, "iso-8859-1", true);
    }
    
    /**
     * Serialize the given node into an XML.
     * 
     * @param node
     * @param encoding
     * @param indenting
     * @return
     */
    public static String serialize(Node node, String encoding, boolean indenting){
      OutputFormat outFmt = null;
      java.io.StringWriter strWriter = null;
      XMLSerializer xmlSerializer = null;
      String retVal = null;
      
      try {
        outFmt = new OutputFormat("xml", encoding, indenting );
        // The XML declaration is left out, so the encoding only affects how characters are written
        // and never appears in the output.
        outFmt.setOmitXMLDeclaration(true);
        
        strWriter = new java.io.StringWriter();
        
        xmlSerializer = new XMLSerializer( strWriter, outFmt );
        
        short ntype = node.getNodeType();
        
        switch( ntype ) {
        
          case Node.DOCUMENT_NODE:
            xmlSerializer.serialize( (Document) node ) ;
          break;
          
          case Node.DOCUMENT_FRAGMENT_NODE:
            xmlSerializer.serialize( (DocumentFragment) node ) ;
          break;
          
          case Node.ELEMENT_NODE:
            xmlSerializer.serialize( (Element) node );
          break;
          
        default:
          // Other node types end up in the catch below, so the caller gets this message as the
          // returned string rather than an exception.
          throw new java.io.IOException( "Can serialize only Document, DocumentFragment and Element type nodes" );
        }
        
        retVal = strWriter.toString();
      }catch (java.io.IOException e) {
        // Serialization errors are not rethrown. The method returns the error text in place of
        // XML, so log lines built from it show the message.
        retVal = e.getMessage();
        
      }finally{
        try {
          // strWriter is always assigned before anything in the try can throw, so the close here
          // runs on a non-null writer.
          strWriter.close();
        }catch(java.io.IOException ie) { retVal = ie.getMessage();
        }
      }
      return retVal;
    }
}
