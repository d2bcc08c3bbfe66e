package com.brisarix.utility;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.log4j.Logger;

public class URLUtility {
	static Logger log = Logger.getLogger(URLUtility.class.getName());

	/**
	 * @param url
	 *            returnType : String
	 *
	 *            This function will check the redirected URL.
	 */
	public static String getRedirectedURL(String url) throws MalformedURLException, IOException {

		// getInputStream makes HttpURLConnection follow redirects, so getURL then returns the
		// final address. It does not follow a redirect that switches protocol, such as http to
		// https. Any failure is logged and gives "".
		InputStream is = null;
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
			con.connect();
			is = con.getInputStream();
			return con.getURL().toString();
		} catch (Exception e) {
			log.error("Not able to get Redirected URL from "+url+". Error is : "+e.getMessage());
		}finally{
			if (is != null) {
				is.close();
			}
		}
		return "";

	}

	/*
	 * This function returns the parameters in the form of a List in the order
	 * passed in input URL
	 */
	public static List<NameValuePair> splitParameters (String strUrl){
		// Returns null when the URL is not a valid URI. Pairs keep query order.
		List<NameValuePair> params = null;
		try {
			  params = URLEncodedUtils.parse(new URI(strUrl), "UTF-8");
		} catch (URISyntaxException e) {
			log.error("Not able to get parameters from "+strUrl+". Error is : "+e.getMessage());
		}
		return params ;
	}

	/*
	 * This function will return the value of parameter passed in the URL .
	 * It will always fetch the first occurrence.
	 */
	public static String getParameterValue(List<NameValuePair> params , String parameterName){
		Iterator<NameValuePair> paramIterator = params.iterator();
		  while(paramIterator.hasNext()){
			  NameValuePair param = paramIterator.next();
			  if(param.getName().equalsIgnoreCase(parameterName)){
				  return param.getValue();
			  }
		  }
		  return "";
	}

}
