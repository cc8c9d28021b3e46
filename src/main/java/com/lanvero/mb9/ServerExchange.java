package com.lanvero.mb9;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Sends messageOUT as an HTTP GET in the background. The response body is discarded.
 */
public class ServerExchange extends AsyncTask<String, Void, String> {

	Context mContext;	
	
	boolean transmissionFinished;
	boolean messageSent;
	
	String messageOUT;

	public ServerExchange(Context ctx, String PHPURL){
		// initialize the context
		mContext = ctx.getApplicationContext();
		
		// initialize the message
		messageOUT = PHPURL;
		
		transmissionFinished = true;
		messageSent = false;
		
	}
	
	/**
	 * Appends an URL-encoded field=value pair, with no "&" if the URL so far ends in '?'. An empty
	 * messageOUT throws at charAt(-1).
	 */
	public void MessageAdd(String field, Object value){
		try {
			if(messageOUT.charAt(messageOUT.length()-1) == '?'){
				messageOUT = messageOUT + field+"="+URLEncoder.encode(String.valueOf(value),"UTF-8");
			}else{
				messageOUT = messageOUT + "&"+field+"="+URLEncoder.encode(String.valueOf(value),"UTF-8");
			}
			
		} catch (UnsupportedEncodingException e) {
			System.out.println("MessageAdd: problem encoding message's value parameter into a string");
			e.printStackTrace();
		}

	}
	
	@Override
	protected String doInBackground(String... params) {
		// send the message with all its params to the server
		transmissionFinished = false;
		messageSent = false;
		
        HttpClient Client = new DefaultHttpClient();
		try{

		    HttpGet httpget = new HttpGet(messageOUT);		
			ResponseHandler<String> responseHandler = new BasicResponseHandler();
			Client.execute(httpget, responseHandler);   
			// A message that reached the server is handed to onPostExecute; a failure hands null.
			return messageOUT;
		  	  
        }catch(Exception e){
		    e.printStackTrace();
		    transmissionFinished = true;
        }	
		
		return null;
	}

	/**
	 * Runs on the main thread once the task is done; result is null when the message was not sent.
	 */
	@Override
	protected void onPostExecute(String result) {
		transmissionFinished = true;
		System.out.println("onPostExecute");
		messageSent = result != null;
	}
	
}
