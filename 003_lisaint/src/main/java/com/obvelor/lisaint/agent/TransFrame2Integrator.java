/*
 * Converts an agent-reported TransactionFrame tree into an Integrator that holds one TransInfo
 * root with CompInfo descendants. The public transform first runs a TransactionFrameCompressor
 * over the whole frame tree, then recurses depth-first. At each node it copies identity,
 * addresses, timing and JVM statistics, lets a category-specific handler set name, type, request
 * and response, attaches the compressor's extra logs, exceptions and SQL, and then converts the
 * children. The compressor field is shared with the recursive helpers through getExtraInfo and
 * makeJavaCall, so they only work after the public transform has set it. A static cache maps IP
 * strings to resolved host names across all instances.
 */
package com.obvelor.lisaint.agent;

import com.obvelor.lisa.remote.lek.LEKEncoder;
import com.obvelor.lisa.remote.lek.LEKEvent;
import com.obvelor.lisa.remote.transactions.TransactionFrame;
import com.obvelor.lisaint.CompInfo;
import com.obvelor.lisaint.Integrator;
import com.obvelor.lisaint.JvmInfo;
import com.obvelor.lisaint.LoggedMessage;
import com.obvelor.lisaint.LoggedSql;
import com.obvelor.lisaint.TransInfo;
import com.obvelor.lisaint.utils.DoNotUseThisRegexUtil;
import com.obvelor.lisaint.utils.DoNotUseThisStrUtil;
import com.obvelor.lisaint.utils.DoNotUseThisXMLUtils;

import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.List;
import java.util.regex.MatchResult;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class TransFrame2Integrator {

	private static Logger Log = Logger.getLogger("com.obvelor.lisaint.agent.TransFrame2Integrator");

	/**
	 * Divisor that turns nanosecond durations into milliseconds with integer truncation, e.g.
	 * 2,500,000 ns becomes 2 ms.
	 */
	public static final int NANOS2MILLIS = 1000000;
	/**
	 * Replaced on every public transform call and read by the recursive conversion for extra frame
	 * info and Java call text.
	 */
	private TransactionFrameCompressor compressor;
	/**
	 * Filled only by getHostName after a successful reverse lookup; failed lookups and
	 * non-dotted-quad inputs are never stored.
	 */
	private static HashMap<String, String> ip2nameCache = new HashMap<String, String>();
	
	/**
	 * Compression has to run before the recursive conversion, because that conversion queries the
	 * compressor for each frame id.
	 */
	public Integrator transform(TransactionFrame frame) {
		compressor = new TransactionFrameCompressor();
		compressor.compressTransactionFrame(frame);
		
		// The root is converted with a null parent, so it is built as a TransInfo and the cast
		// holds.
		TransInfo ti = (TransInfo)transform(frame, null);
		Integrator i = new Integrator();
		i.getTransactionList().add(ti);
		i.setImmutable(true);
		i.getCurTrans();
		return i;
	}

	/**
	 * Builds a TransInfo when parent is null and a plain CompInfo otherwise, so only the tree root
	 * gets LEK handling below.
	 */
	private CompInfo transform(TransactionFrame frame, CompInfo parent) {
		CompInfo cInfo;
		if(parent != null){
			cInfo = new CompInfo();
		}else{
			cInfo = new TransInfo();
		}
		
		cInfo.setUnqiueId(frame.getFrameId());
		cInfo.setTransactionid(frame.getTransactionId());
		cInfo.setMethod(frame.getMethod());
		cInfo.setAgentId(frame.getAgentGuid());
		cInfo.setClassName(frame.getClassName());

		cInfo.setState(frame.getState());
		
		// For outgoing frames the local IP is the sender; for incoming frames the remote IP is. A
		// frame that is neither leaves both addresses unset.
		if(frame.isOutgoing()){
			cInfo.setOutboundAddress(getHostName(frame.getLocalIP()));
			cInfo.setReceivingAddress(getHostName(frame.getRemoteIP()));
		}else if(frame.isIncoming()){
			cInfo.setOutboundAddress(getHostName(frame.getRemoteIP()));
			cInfo.setReceivingAddress(getHostName(frame.getLocalIP()));
		}

		cInfo.setStartTime(frame.getTime());
		// End time is start plus wall-clock duration in milliseconds, e.g. time 1000 with
		// clockDuration 2,500,000 ns gives 1002.
		cInfo.setEndTime(frame.getTime()+(frame.getClockDuration()/NANOS2MILLIS));
		
		cInfo.setJvmInfo(getJvmProps(frame));
		
		if(cInfo instanceof TransInfo){
			interpretLEKInfo(((TransInfo)cInfo), frame);
		}
		
		// dispatch on the frame category reported by the agent
		switch(frame.getCategory()){
		// Category 5 is treated as TIBCO BW only when the class name starts with com.tibco;
		// otherwise the generic handler names it.
		case 5:
			if(!processPossibleTibco(cInfo,frame))
				processUnknownType(cInfo,frame);
			break;
		case 20:
		case 21:
			processWebTrans(cInfo,frame);
			break;			
		case 22:
		case 23:
			processWSTrans(cInfo, frame);
			break;
		case 24:
			processRestTrans(cInfo, frame);
			break;
		case 30:
		case 31:
		case 32:
		case 40:
			// Category 40 is typed ejb, while 30, 31 and 32 are typed rmi.
			processRemoteJava(cInfo,frame, frame.getCategory() == 40);
			break;
		case 60:
			processJms(cInfo,frame);
			break;
		case 61:
			processMQ(cInfo,frame);
			break;
		case 62:
			processWebMethods(cInfo,frame);
			break;
		case 64:
			processTibcoBW(cInfo,frame);
			break;
		case 90:
			processClient(cInfo,frame);
			break;
		case 120:
			processWebsphereProcessServer(cInfo,frame);
			break;
		default:
			processUnknownType(cInfo,frame);
			
		}
		ExtraFrameInfo efi = compressor.getExtraInfo(frame.getFrameId(), true);
		if(efi != null){
			processLogMessages(cInfo,efi);
			processException(cInfo, efi);
			processSql(cInfo, efi);
		}
		// The parent link is set after the category handlers run, so those handlers never see this
		// node's parent.
		cInfo.setParent(parent);
		
		
		List<TransactionFrame> children = frame.getChildren();
		if(children != null){
			for(int i=0; i < children.size(); i++){
				TransactionFrame childFrame = children.get(i);
				CompInfo ci = transform(childFrame, cInfo);
				cInfo.addChild(ci);
			}
		}
		// This runs after the children have been converted, so each ancestor's call later
		// overwrites its descendants' totals. Once the root finishes, every node carries the
		// root's duration.
		calculateTotalExecutionTime(cInfo);
		cInfo.finished();
		return cInfo;
	}
	
	/**
	 * Sets the execution time of the given node on the node itself and on all of its descendants.
	 * @param compInfo
	 * 		the root of the hierarchy whose duration is used as the total execution time
	 */
	private void calculateTotalExecutionTime(CompInfo compInfo){
		// For example, a root with start 1000 and end 1250 stores 250 on itself and on every
		// descendant.
		long pathExectionTime = 0;
		pathExectionTime += compInfo.getEndTime()-compInfo.getStartTime();
		compInfo.setTotalExecutionTime(pathExectionTime);
		setTotalExecutionTimeForChildren(compInfo.getChildren(), pathExectionTime);
	}
	
	private void setTotalExecutionTimeForChildren(List<CompInfo> list, 
			long pathExectionTime) {
		for (int i = 0; i < list.size(); i++) {
			CompInfo ci = list.get(i);
			ci.setTotalExecutionTime(pathExectionTime);
			setTotalExecutionTimeForChildren(ci.getChildren(), pathExectionTime);
		}
	}
	

	private void processUnknownType(CompInfo cInfo, TransactionFrame frame) {
		// Without a known category the name is the fully qualified class name plus the method, and
		// request and response are copied unchanged.
		Log.info("Got a category we didn't expect: "+frame.getCategory()+", we won't know request/response...");
		cInfo.setName(frame.getClassName()+"."+frame.getMethod() );
		cInfo.setRequest(frame.getRequest());
		cInfo.setResponse(frame.getResponse());
	}

	private void processRestTrans(CompInfo cInfo, TransactionFrame frame) {
		// Reuses all of the HTTP handling and only overrides the type afterwards.
		processWebTrans(cInfo, frame);
		cInfo.setType("rest");
	}
	private void processWebTrans(CompInfo cInfo, TransactionFrame frame) {
		String url = extractURLFromHTTP(frame);
		cInfo.setName(url);
		cInfo.setType("http");
		// The request field receives the state XML, while the raw frame request goes into the
		// component content.
		cInfo.setRequest(DoNotUseThisStrUtil.safeString(frame.getState()));
		cInfo.setResponse(frame.getResponse());
		cInfo.setCompContent(frame.getRequest());
	}
	
	static String extractURLFromHTTP(TransactionFrame frame) {
		String url = "Unknown URL";
		try {
			if (frame == null || frame.getState() == null || frame.getState().length() == 0)	return url;
			Document document = DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(frame.getState());
			Element element = document.getDocumentElement();
			url = DoNotUseThisStrUtil.safeString(DoNotUseThisXMLUtils.findChildGetItsText(element, "Url"));
			int idx = url.indexOf("://");
			if (idx != -1) {
				idx = url.indexOf("/", idx + 3);
				if (idx != -1) {
					url = url.substring(idx, url.length());
				}
			}
			idx = url.indexOf("?");
			if (idx != -1) {
				url = url.substring(0, idx);
			}
		} catch (Exception e) {
			Log.error("Failed to retrieve URL value from transactionFrame.state.", e);
		}
		return url;
	}
	
	private void processWSTrans(CompInfo cInfo, TransactionFrame frame) {
		setName(cInfo,frame);
		cInfo.setType("ws");
		cInfo.setRequest(frame.getRequest());
		cInfo.setResponse(frame.getResponse());
	}

	/**
	 * The name is chosen in order: the text of the first ProcessName element anywhere in the
	 * state; then the first Name element, but only for category 64; then the extracted URL plus
	 * "." plus the method. An empty state or an IO, SAX or parser-configuration error uses the
	 * transaction id instead.
	 */
	private void setName(CompInfo info, TransactionFrame frame) {
		String service = null;
		try {
			String state = frame.getState();
			if(state != null && state.length() > 0){
				Document document = DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(state);
				Element element = document.getDocumentElement();
				NodeList nodes = element.getElementsByTagName("ProcessName");
				if (nodes != null && nodes.getLength() > 0) {
					Element nameElement = (Element) nodes.item(0);
					service = DoNotUseThisXMLUtils.getChildText(nameElement);
				}else{
					nodes = element.getElementsByTagName("Name");
					if(frame.getCategory()==64 && nodes != null && nodes.getLength() > 0){
						Element nameElement = (Element) nodes.item(0);
						service = DoNotUseThisXMLUtils.getChildText(nameElement);						
					}else{
						service = extractURLFromHTTP(frame) +".";
						service += frame.getMethod();						
					}
				}
			}else{
				service = frame.getTransactionId();
			}

			
		} catch (IOException e) {
			service = frame.getTransactionId();
		} catch (SAXException e) {
			service = frame.getTransactionId();
		} catch (ParserConfigurationException e) {
			service = frame.getTransactionId();
		}
		info.setName(service);
	}

	private void processRemoteJava(CompInfo cInfo, TransactionFrame frame, boolean ejb) {
		cInfo.setName(makeJavaName(frame));
		cInfo.setType(ejb?"ejb":"rmi");
		cInfo.setCompContent(frame.getRequest());
		// The request text is built by the compressor, so it depends on the compression pass done
		// in the public transform.
		cInfo.setRequest(compressor.makeJavaCall(frame));		
		// An empty response falls back to the frame's result value.
		cInfo.setResponse(DoNotUseThisStrUtil.isEmpty(frame.getResponse()) ? frame.getResult(): frame.getResponse());
	}

	/**
	 * Nulls become "Class" and "method", and the package prefix is stripped, e.g. "com.x.Foo" with
	 * "bar" gives "Foo.bar".
	 */
	private String makeJavaName(TransactionFrame frame) {
		String cls = frame.getClassName() == null ? "Class":frame.getClassName();
		String method = frame.getMethod() == null ? "method":frame.getMethod();		
		int idx = cls.lastIndexOf(".");
		if(idx != -1){
			cls = cls.substring(idx+1,cls.length());
		}
		return cls+"."+method;
	}
	/**
	 * The name attribute is tried on a JmsMessage root, then on a JMS root; an empty result or any
	 * exception falls back to the transaction id. The response is never set here.
	 */
	private void processJms(CompInfo cInfo, TransactionFrame frame) {
		cInfo.setType("jms");
		try {
			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xPath = xPathFactory.newXPath();
			String name = null;
			if(frame.getState() != null && frame.getState().length()>0){
				name = xPath.evaluate("/JmsMessage/@name",new InputSource(new StringReader(frame.getState())));
				if(name == null || name.equals(""))
					name = xPath.evaluate("/JMS/@name", new InputSource(new StringReader(frame.getState())));
			}
			if(name == null || name.equals("")){
				name = frame.getTransactionId();
			}

			cInfo.setName(name);
		} catch (Exception e) {
			cInfo.setName(frame.getTransactionId());
		}
		// An empty request falls back to the response text.
		cInfo.setRequest(DoNotUseThisStrUtil.isEmpty(frame.getRequest()) ? frame.getResponse(): frame.getRequest());
		
	}
	
	
	/**
	 * The service name is the child text of the state's root element; any failure, including a
	 * missing state, uses the transaction id.
	 */
	private void processWebMethods(CompInfo cInfo, TransactionFrame frame) {
		cInfo.setType("wmis");
		String service;
		try {
			Document document = DoNotUseThisXMLUtils.openXMLDocFromStrBuffer(frame.getState());
			Element element = document.getDocumentElement();
			service = DoNotUseThisXMLUtils.getChildText(element);
		} catch (Exception e) {
			service = frame.getTransactionId();
		}
		cInfo.setName(service);
		cInfo.setRequest(frame.getRequest()); 
		cInfo.setResponse(frame.getResponse());
		// Request and response are also stored as LISA properties keyed by the service name, e.g.
		// "is-pipeline-in-" followed by that name.
		cInfo.setLISAProp("is-pipeline-in-"+service, frame.getRequest());
		cInfo.setLISAProp("is-pipeline-out-"+service, frame.getResponse());
	
		
	}



	private void processTibcoBW(CompInfo cInfo, TransactionFrame frame) {
		cInfo.setType("bw");		
		// Only states beginning with an Activity or Process element are parsed for a name;
		// otherwise the last dotted segment of the class name is used, e.g. "a.b.Step" gives
		// "Step".
		if(frame.getState() != null && (frame.getState().startsWith("<Activity>") || frame.getState().startsWith("<Process>"))){
			setName(cInfo, frame);
		}else{
			String classNameComponents[] = frame.getClassName().split("\\.");
			cInfo.setName(classNameComponents[classNameComponents.length - 1]);
		}
		cInfo.setRequest(frame.getRequest());
		cInfo.setResponse(frame.getResponse());
	}

	/**
	 * Returns false without touching cInfo for a blank class name or one not starting with
	 * com.tibco, so the caller can fall back to generic handling.
	 */
	private boolean processPossibleTibco(CompInfo cInfo, TransactionFrame frame) {
		String cn = frame.getClassName();
		
		if(cn == null || cn.trim().equals("")) return false;
		if(!cn.startsWith("com.tibco")) return false;
		cInfo.setType("bw");
		if(frame.getClassName().endsWith("SessionController")){
			cInfo.setName("Controller");
		}else{
			setName(cInfo, frame);
		}
		cInfo.setRequest(frame.getRequest());
		cInfo.setResponse(frame.getResponse());
		return true;
	}

	private void processMQ(CompInfo cInfo, TransactionFrame frame) {
		cInfo.setType("ibmmq");		
		try {
			XPathFactory xPathFactory = XPathFactory.newInstance();
			XPath xPath = xPathFactory.newXPath();
			
			// Each string() XPath yields an empty string for a missing element, so the name
			// becomes operation-host-manager-queue, e.g. "put-mqhost-QM1-ORDERS", with empty
			// segments where values are absent.
			String hostName = xPath.evaluate("string(/MQMessage/QueueConnection/Host)",
					new InputSource(new StringReader(frame.getState())));
			String queueManagerName = xPath.evaluate("string(/MQMessage/QueueConnection/QueueManager)",
					new InputSource(new StringReader(frame.getState())));
			String queueName = xPath.evaluate("string(/MQMessage/QueueConnection/Queue)",
					new InputSource(new StringReader(frame.getState())));
			String operation = frame.getMethod() == null ? "" : frame.getMethod().trim();
			cInfo.setName(operation+"-"+hostName+"-"+queueManagerName+"-"+queueName);
		} catch (Exception e) {
			cInfo.setName(frame.getTransactionId());
		}
		cInfo.setRequest(frame.getRequest()); 
		cInfo.setResponse(frame.getResponse());
	}
	
	private void processWebsphereProcessServer(CompInfo cInfo,
			TransactionFrame frame) {
		cInfo.setType("ibmwps");		
		try {
			// Matches the first tag carrying a name attribute in the state copied onto cInfo
			// earlier. With no match the name stays unset, and only an exception falls back to the
			// transaction id.
			MatchResult mr = DoNotUseThisRegexUtil.findMatchResult("<[^>]* name=\"([^\"]*)\"",
					cInfo.getState());
			if (mr != null && mr.group(1) != null) {
				cInfo.setName(mr.group(1));
			}
				
		 
		} catch (Exception e) {
			cInfo.setName(frame.getTransactionId());
		}
		cInfo.setRequest(frame.getRequest()); 
		cInfo.setResponse(frame.getResponse()); 
	}

	private void processClient(CompInfo cInfo, TransactionFrame frame) {
		cInfo.setType("LISA");
		cInfo.setName("LISA");
		cInfo.setRequest(frame.getRequest()); 
		cInfo.setResponse(frame.getResponse());
	}
	
	/**
	 * Decodes the frame's LEK events in order. Each event with a non-empty next value sets the
	 * forced node, so later events override earlier ones. Event 14 stores a LISA property, 21 and
	 * 41 send a test event with the event message, and any other id is ignored.
	 */
	private static void interpretLEKInfo(TransInfo cInfo, TransactionFrame frame) {
		String lek = frame.getLekInfo();
		if(DoNotUseThisStrUtil.isEmpty(lek)) return;
		
		List<LEKEvent> events = LEKEncoder.decode(frame);
		for(int i=0; i < events.size(); i++){
			LEKEvent event = events.get(i);
			if(!DoNotUseThisStrUtil.isEmpty(event.getNext())){
				cInfo.setForcedNode(event.getNext());
			}
			
			switch(event.getEvtId()){
			case 14:
				cInfo.setLISAProp(event.getKey(), event.getValue());
				break;
			case 21:
			case 41:
				cInfo.sendLISATestEvent(event.getEvtId(), event.getMsg(), "");
			}
		}
	}

	private void processException(CompInfo ci, ExtraFrameInfo efi){
		// Appends the exceptions to any already on the component.
		ci.getExceptionList().addAll(efi.getExceptions());
	}
	
	private void processSql(CompInfo ci, ExtraFrameInfo efi) {
		List<LoggedSql> sqls = efi.getSqls();
		if(sqls == null || sqls.size() == 0) return;
		for(LoggedSql sql : sqls){
			ci.addLoggedSql(sql);
		}
	}
	
	private void processLogMessages(CompInfo cInfo, ExtraFrameInfo efi) {
		List<LoggedMessage> logs = efi.getLogs();
		if(logs == null || logs.size() == 0) return;
		for(LoggedMessage log : logs){
			cInfo.addLogMessage(log.getLogger(), log.getLevel(), log.getMessage());
		}
	}

	/**
	 * CPU utilisation is CPU time over wall-clock time times 100, truncated and capped at 100. For
	 * example, 3,000,000 ns CPU over 4,000,000 ns clock gives 75. A zero clock duration gives 0
	 * instead of dividing by zero.
	 */
	private JvmInfo getJvmProps(TransactionFrame frame) {
		JvmInfo jvmInfo = new JvmInfo(true);
		jvmInfo.setThreadName(frame.getThreadName());
		jvmInfo.setHostname(getHostName(frame.getLocalIP()));
		jvmInfo.setThreadCpuTimeMillis(frame.getCpuDuration() / NANOS2MILLIS);
		jvmInfo.setWallclockMillis(frame.getClockDuration() / NANOS2MILLIS);
		
		if(frame.getClockDuration()==0){
			jvmInfo.setThreadCpuUtilizationPercent(0);
		}else{
			double cp = (((double)frame.getCpuDuration()/frame.getClockDuration())*100);
			int threadCpuPercent = Math.min((int)cp, 100);
			jvmInfo.setThreadCpuUtilizationPercent(threadCpuPercent);	
		}

		return jvmInfo;
	}

	/**
	 * A cache hit returns at once. Input that does not split into four dotted parts is returned
	 * unchanged. Each part is parsed and cast to a byte, so 200 keeps its bit pattern as a signed
	 * byte. A lookup that throws UnknownHostException returns "unknown" and is not cached.
	 */
	private static String getHostName(String addr) {
		String host=ip2nameCache.get(addr); 
		if(host != null) return host;
		try{
			String bytess[] = DoNotUseThisStrUtil.safeString(addr).split("\\.");
			if(bytess.length != 4) return addr;
			byte bytes[] = new byte[4];
			for(int i=0; i < 4; i++){
				bytes[i] = (byte)Integer.parseInt(bytess[i]);
			}
			host = InetAddress.getByAddress(bytes).getHostName();
			ip2nameCache.put(addr,host);
		}catch(UnknownHostException ex){
			host="unknown";
		}
		return host;
	}	
	
	
	
}
