/*
 * Parses a URL string into public scheme, host, port, path and query-parameter fields, and
 * rebuilds an http or https string from them. The constructor calls parse, which first clears
 * every field. A null or empty string, or one that java.net.URL rejects, therefore leaves host
 * null, and toUrlString then returns null.
 */
package com.cmcm.cmhttp;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class CMUrl 
{
	public String scheme;
	public String host;
	public int port;
	public String path;
	public Map<String,String> queryParams;
	
	public CMUrl(String url)
	{
		this.parse(url);
	}
	
	public final boolean isHostEmpty()
	{
		if (null == this.host || this.host.isEmpty())
		{
			return true;
		}
		return false;
	}
	private boolean isHttps()
	{
		if (null != this.scheme)
		{
			return "https".equalsIgnoreCase(this.scheme);
		}
		return false;
	}

	/**
	 * The query parameters are not appended to the rebuilt string.
	 */
	public final String toUrlString()
	{
		if (this.isHostEmpty())
		{
			return null;
		}
		
		StringBuilder url = new StringBuilder();
		
		// url string
		if (this.isHttps())
		{
			url.append("https://");
		}
		else
		{
			url.append("http://");
		}
		
		// host
		url.append(this.host);
		
		// port
		if (this.port > 0 && (80 != this.port || this.isHttps()))
		{
			url.append(':');
			url.append(""+this.port);
		}
		
		// path
		if(null != this.path)
		{
			url.append(this.path);
		}
		
		return url.toString();
	}
	
	private void parse(String url)
	{
		this.scheme = null;
		this.host = null;
		this.port = 0;
		this.path = null;
		this.queryParams = null;
		
        if(null == url || url.isEmpty())
        {
            return;
        }

        URI uri = null;
        try {
			uri = new URL(url).toURI();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Throwable e) {
			e.printStackTrace();
		}
        if(null == uri)
        {
            return;
        }

        this.scheme = uri.getScheme();
        this.host = uri.getHost();
        this.port = uri.getPort();
        this.path = uri.getPath();
		
		// The query is read only when there is exactly one '?'; "a?b?c" gives no parameters.
		String param[] = url.split("\\?");
		if (null == param || 2 != param.length)
		{
			return;
		}
		
		url = param[1];
		if (null == url || url.length() <= 0)
		{
			return;
		}

		this.queryParams = new HashMap<String,String>();
		
		// A query made only of '&' splits to an empty array, which leaves the map empty rather
		// than null.
		param = url.split("&");
		if (null == param || param.length <= 0)
		{
			return;
		}
		
		for (int i = 0; i < param.length; i++)
		{
			// "k=v" stores decoded k→v, while "k" and "k=" both split to one part and store
			// k→null. "=v" and "k=v=w" are skipped. A repeated key keeps its last value.
			String[] combo = param[i].split("=");
			if (combo.length <= 0
				|| combo.length > 2
				|| null == combo[0]
				|| 0 >= combo[0].length())
			{
				continue;
			}
			
			if (2 == combo.length)
			{
				this.queryParams.put(CMHttpParams.decode(combo[0]), CMHttpParams.decode(combo[1]));
			}
			else
			{
				this.queryParams.put(CMHttpParams.decode(combo[0]), null);
			}
		}
	}

}
