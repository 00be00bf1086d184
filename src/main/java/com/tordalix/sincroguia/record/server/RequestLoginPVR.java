/*
 * Sends the first step of a programme recording request. It posts the credentials and event
 * details as a UTF-8 form, buffers the whole reply, and parses it as XML into the
 * ServerEventLoginPVR made in the constructor. Callers run start and then read getResults. The
 * root element picks the outcome: select-pvr fills the PVR list, no-pvr sets noPVR and login sets
 * wrongUser, while a uid attribute on the root is stored whatever the root's name. start catches
 * and logs network and parsing failures, so after a failure the event holds only what was filled
 * before it: at first an empty list, both flags false and a null uid.
 */
package com.tordalix.sincroguia.record.server;

import android.content.Context;
import android.util.Log;

import com.tordalix.sincroguia.record.model.ModelDataPVRInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class RequestLoginPVR {
	
	String user;
	String password;
	String channel;
	String title;
	String date;
	String idEvent;
	
	/**
	 * Created once per request and returned by getResults; parse fills it in place, so a second
	 * call to start would append more PVRs onto the same list.
	 */
	ServerEventLoginPVR loginPVREvent;
	
	public RequestLoginPVR(String u, String pass, String ch,
			String t, String d, String eventID) {
		user = u;
		password = pass;
		channel = ch;
		title = t;
		date = d;
		idEvent = eventID;
		loginPVREvent = new ServerEventLoginPVR();
	}
	
	

	/**
	 * Every exception raised inside is caught, the parse errors by the inner handler and the
	 * connection, timeout or read errors by the outer one, so callers learn the outcome only from
	 * the event's state.
	 */
	public void start(Context context) throws UnsupportedEncodingException, IOException {	
		try {
            
            HttpParams httpParameters = new BasicHttpParams();

            // Set the timeout in milliseconds until a connection is established.
            int timeoutConnection = 15000;
            // Both limits are 15000 ms: up to 15 seconds to connect, then up to 15 seconds without
            // data while reading.
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            
            // Set the default socket timeout (SO_TIMEOUT) 
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 15000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            
            
            HttpClient httpClient = new HttpClient(context, httpParameters);
            
            HttpPost httpost = new HttpPost("https://old.tvguide.example/index.php");
            
            List < NameValuePair > nvps = new ArrayList <NameValuePair> ();

            nvps.add(new BasicNameValuePair("fmt", "xml"));
            nvps.add(new BasicNameValuePair("Channel", channel));
            nvps.add(new BasicNameValuePair("IdEvent", idEvent));
            nvps.add(new BasicNameValuePair("Titles", title));
            // UserId is a fixed dash at this step, while the select and record requests send the
            // uid passed to their constructors.
            nvps.add(new BasicNameValuePair("UserId", "-"));
            nvps.add(new BasicNameValuePair("accion", "getCheckUser"));
            nvps.add(new BasicNameValuePair("command", "RecordSingleProgram"));
            nvps.add(new BasicNameValuePair("couponId", "C_INOUT"));
            nvps.add(new BasicNameValuePair("do", "ajax@Grabar"));
            nvps.add(new BasicNameValuePair("mydate", date));
            nvps.add(new BasicNameValuePair("pass", password));
            nvps.add(new BasicNameValuePair("user", user));
            
            // The credentials are sent a second time under the keys password and usuario, besides
            // pass and user above.
            nvps.add(new BasicNameValuePair("password", password));
            nvps.add(new BasicNameValuePair("usuario", user));
                        
            httpost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
           
            HttpResponse response = httpClient.execute(httpost);

            InputStream in = response.getEntity().getContent(); //Get the data in the entity
                        
            // The reply is copied in 8000-byte chunks until read returns -1, so the parser gets
            // the full body as one in-memory array however the stream splits it.
            byte[] buff = new byte[8000];  // create a buffer 
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            int bytesRead;
            while((bytesRead = in.read(buff)) != -1) {
                 bao.write(buff, 0, bytesRead);            
            } 
            byte[] data = bao.toByteArray();
            ByteArrayInputStream bin = new ByteArrayInputStream(data);

            
            try {
            	DomParser parser = new DomParser();
            	// parse wraps its failures in RuntimeException, and the catch below prints them to
            	// standard output rather than to the Android log.
            	parser.parse(bin);
            } catch (Exception e) {
            	System.out.println("XML Pasing Exception = " + e);
            }
            
        } catch (Exception e) {
            Log.e("SincroGuiaTV", "Failed with exception: " + e.toString());        
        }  
        
        
	
	}

	public ServerEventLoginPVR getResults() {
		return loginPVREvent;
	}
	
	protected class DomParser {
		
		public void parse(ByteArrayInputStream mResponse) {
			
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		    try {
		        DocumentBuilder builder = factory.newDocumentBuilder();
		        // do not resolve external entities
		        builder.setEntityResolver(new EntityResolver() {
		        	@Override
		        	public InputSource resolveEntity(String publicId, String systemId) {
		        		return new InputSource(new StringReader(""));
		        	}
		        });
		        Document dom = builder.parse(mResponse);
		        Element root = dom.getDocumentElement();
		        
		        String rootName = root.getNodeName();
		        String aName;
		        Attr attribute;
		        //get uid
		        NamedNodeMap attrRoot = root.getAttributes();
		        for (int l=0; l<attrRoot.getLength(); l++) {
		        	attribute = (Attr) attrRoot.item(l);
		        	aName = attribute.getName();
		        	
		        	if(aName.equalsIgnoreCase("uid")) {
		        		loginPVREvent.uid = attribute.getValue();
		        	} 
		        }	        
		        if(rootName.equalsIgnoreCase("select-pvr")) {
		        	NodeList items = root.getElementsByTagName("pvr");
		        	for (int i=0; i<items.getLength(); i++){
		        		Node item = items.item(i);
		        		String nodeName = item.getNodeName();		        
		        		
		        		if(nodeName.equalsIgnoreCase("pvr")) {
		        			
		        		}
		        		
		        		ModelDataPVRInfo pvrInfo = new ModelDataPVRInfo();
		        		
		        		// A pvr element with no attributes is skipped, while one that has only
		        		// unrelated attributes is still added, with all three fields null.
		        		if(item.hasAttributes()) {
		        			NamedNodeMap attrs = item.getAttributes();
		        			  
		        			for (int m=0; m<attrs.getLength(); m++) {
		        				attribute = (Attr) attrs.item(m);
		        				aName = attribute.getName();

		        				// Names are compared ignoring case, so MAC or Mac fill the same
		        				// field; an attribute with any other name is ignored.
		        				if(aName.equalsIgnoreCase("mac")) {
		        					pvrInfo.mac = attribute.getValue();
					        	} else if(aName.equalsIgnoreCase("name")) {
					        		pvrInfo.name = attribute.getValue();
					        		
					        		
					        	} else if(aName.equalsIgnoreCase("type")) {
					        		pvrInfo.type = attribute.getValue();
					        	}
		        			}
		        			
		        			loginPVREvent.pvrs.add(pvrInfo);
		        		}
		        		
		        		
		        		
				    }
		        	
		        } else if (rootName.equalsIgnoreCase("no-pvr")) {
		        	// Any root other than these three leaves the list empty and both flags false.
		        	loginPVREvent.noPVR = true;
		        	
		        } else if (rootName.equalsIgnoreCase("login")) {
		        	loginPVREvent.wrongUser = true;
		        }
		        
		
		    } catch (Exception e) {
		        // The wrapped exception goes to start's inner catch, which prints it.
		        throw new RuntimeException(e);
		    }	
		}		
	}	
}
