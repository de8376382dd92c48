/*
 * Serializable description of one SOAP call: endpoint url, namespace, method name, a timeout
 * defaulting to 7000, a transport type and a list of PluginVariable name/value parameters.
 * Parameters come from the constructor, from single addParam calls or from addParamsFromLines. The
 * SOAP action is the namespace with the method name appended.
 */
package fi.elratix.plugin;

import fi.elratix.upcode.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class WebService implements Serializable {
	private static final String TAG = "WebService";
	private static final boolean DEBUG = false;

	private static final long serialVersionUID = -3742816253633538918L;

	private String methodName;
	private String namespace;
	private String url; 
	private int timeout = 7000;
	private TransportType connectionType = TransportType.Default;
	
	private Collection params = new ArrayList();
	
	public long timestamp;
	
	public boolean useTimeStampWhenSending = false;
	public boolean useUseridWhenSending = false;
	public String userid = "";

	public WebService(String url, String namespace, String name,ArrayList params)  {
		this.methodName = name;
		this.namespace = namespace;
		this.url = url;
		// A null list keeps the empty default; a given list is stored itself, not copied, so the
		// caller's later changes to it show here.
		if(params != null) {
			this.params = params;
		}
	}

	public void addParam(String fieldName, String fieldValue) {
		if(params == null) {
			params = new ArrayList();
		}
		params.add(new PluginVariable(fieldName,fieldValue));
	}
	/**
	 * The first three lines (indexes 0 to 2) are skipped. Each later line is split with
	 * AppUtils.PAIR_SPLITTER and kept only if it has at least two parts, the first as name and the
	 * second as value, so any third part is dropped.
	 */
	public void addParamsFromLines(String splitLines[]) {
		int positionInArray = 0;
		for (String line : splitLines)
		{
			// Skip the first three lines
			if (positionInArray > 2) {
				String[] matches = AppUtils.PAIR_SPLITTER.split(line);				
				if(matches.length > 1 ) {
					addParam(matches[0], matches[1]);
				}
			}
			positionInArray++;
		}	
}

	
	public boolean isValid() {
		// Method name, namespace and url must all be non-null and non-empty; an empty namespace
		// alone makes it invalid.
		if(methodName == null || methodName.length() <= 0) {
			return false;
		}
		if(namespace == null || namespace.length() <= 0) {
			return false;
		}
		if(url == null || url.length() <= 0) {
			return false;
		}
		
		return true;
	}
	
	public void clearParams() {
		if(params != null) {
			params.clear();
		}
	}
	public String getSoapAction() {
		// Plain concatenation with no separator added: namespace "ns/" and method "Run" give
		// "ns/Run".
		return namespace + methodName; 
	}

	public TransportType getConnectionType() {
		return connectionType;
	}
	public Collection getParams() {
		// Returns the live collection, so changes made through it affect this object.
		return params;
	}
	public String getMethodName() {
		if(methodName != null) {
			Logger.log(DEBUG,TAG,"getMethod_name return "+methodName);
		} else {
			Logger.log(DEBUG,TAG,"getMethod_name return "+ null);
		}
		return methodName;
	}
	public String getNamespace() {
		return namespace;
	}
	public int getTimeout() {
		return timeout;
	}
	public String getUrl() {
		return url;
	}
	
	public void logDetails() {
		Logger.log(DEBUG,TAG,"WE have WebService: " +
				"\nMETHOD_NAME : "+getMethodName() +
				"\nSOAP_ACTION: "+getSoapAction() +
				"\nNAMESPACE: "+getNamespace() +
				"\nURL: "+getUrl() +
				"\nConnection type: " +getConnectionType() +
				"\nuserid: "+userid +
				"\nuseUseridWhenSending: "+useUseridWhenSending +
				"\nuseTimeStampWhenSending: "+useTimeStampWhenSending +
				"\nTimeout: " +getTimeout() +
				"\nTimestamp: "+timestamp
		);
	}
	public void setConnectionType(TransportType connectionType) {
		this.connectionType = connectionType;
	}
	
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}
}
