/*
 * Looks up album cover art for a search keyword built from elements 1 and 2 of a metadata array,
 * and saves the image to local storage. fetchAmazon scans the HTML of Amazon's mobile search
 * results for the first product image URL. fetchCoverHunter reads a JSON answer from a cover
 * service instead. Both pass the image URL to download, which writes the file and returns 0 or -1,
 * and each returns the saved path or null. getImageURLList returns the result URLs of a Google
 * image search without downloading anything. Each call builds its own HTTP client and shuts it
 * down in a finally block, so calls share no connection state.
 */
package mobi.rennovik.itag;

import android.os.Build;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverFetcher {
	private static final boolean DBG = true;
	private static final String  TAG = "CoverFetcher";
	
	/**
	 * Directory that download creates when it is absent; when no target path is given, a new file
	 * is named by this string followed by the current time in milliseconds.
	 */
	private final static String albumDir = Utils.albumCache;
	
	/**
	 * Same as fetchAmazon(meta, null), so the cover goes to a new timestamp-named file under
	 * albumDir.
	 */
	public static String fetchAmazon(String[] meta){
		return fetchAmazon(meta, null);
	}
	
	/**
	 * get album cover from Amazon
	 * @param meta metadata; elements 1 and 2 form the search keyword
	 * @param fpath target path, or null for a new file in the album cache
	 * @return the path of downloaded cover
	 */
	public static String fetchAmazon(String[] meta, String fpath) {
		Log.d(TAG,"amazon boy");
		
        // Registers plain and TLS socket factories on their default ports, so the thread-safe
        // connection manager below can open both http and https connections.
        SchemeRegistry supportedSchemes = new SchemeRegistry();  
        supportedSchemes.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
        supportedSchemes.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));  
        
        HttpParams httpParams = new BasicHttpParams(); 
        // Sets 30 s to connect and 30 s per read; the read limit is lowered again further down
        // through hc.getParams().
        HttpConnectionParams.setConnectionTimeout(httpParams, 30000); 
        HttpConnectionParams.setSoTimeout(httpParams, 30000); 
	    
		ClientConnectionManager ccm = new ThreadSafeClientConnManager(httpParams, supportedSchemes);  
		HttpClient hc = new DefaultHttpClient(ccm, httpParams); 

		((AbstractHttpClient) hc).addResponseInterceptor(new HttpResponseInterceptor() {
                   // Runs on each response before its body is read. When the Content-Encoding
                   // header lists gzip among its elements, the entity is wrapped so that
                   // getContent() yields decompressed bytes. This pairs with the Accept-Encoding:
                   // gzip header set on the request.
                   public void process(HttpResponse response, HttpContext context) throws HttpException, IOException {
                      final HttpEntity entity = response.getEntity();
                      final Header ceheader = entity.getContentEncoding();
                      if (ceheader != null) {
                          HeaderElement[] codecs = ceheader.getElements();
                          for (int i = 0; i < codecs.length; i++) {
                              if (codecs[i].getName().equalsIgnoreCase("gzip")) {
                                  response.setEntity(new GzipDecompressingEntity(response.getEntity())); 
                                  return;
                              }
                          }
                      }
                  }
		});
		
		
		HttpGet get = null;
		// meta must hold at least three elements. For example, {x, "Artist", "Album"} gives the
		// keyword "Artist Album", which URLEncoder turns into "Artist+Album".
		String keyword = meta[1] + " " + meta[2];
		
		try{
			String nurl = "http://www.amazon.com/gp/aw/s/ref=is_box_?k="+ URLEncoder.encode(keyword,"UTF-8") + "&url=search-alias%3Dpopular";
			get = new HttpGet(nurl);
			// Sends an Android browser identity built by getUserAgent and accepts gzip; a gzipped
			// reply is unpacked by the interceptor above.
			get.setHeader("User-Agent", getUserAgent());
			get.setHeader("Accept-Encoding", "gzip");
			Log.d(TAG,nurl);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		// This key is the same one setSoTimeout wrote above, so the read timeout for this request
		// becomes 10 s instead of 30 s.
		hc.getParams().setParameter("http.socket.timeout",	new Integer(10000));
		
		try {
			HttpResponse resp = hc.execute(get);
			// Any status other than 200 gives null without reading the body; the finally block
			// still aborts the request and shuts the client down.
			if(resp.getStatusLine().getStatusCode() != 200)
				return null;
			 // The Transfer-Encoding header is only logged, because the entity stream reads
			 // chunked and plain bodies alike.
			 Header h = resp.getFirstHeader("Transfer-Encoding");
			 if(h!=null){
				 String transferEncoding = h.getValue();
				 if(transferEncoding.contains("Chunked"))
					 Log.d(TAG,"chunked");
			 }
			
			InputStream is = resp.getEntity().getContent();
			// ISO-8859-1 maps every byte to one character, so the page decodes without errors;
			// only ASCII markers and the URL are matched.
			BufferedReader mReader = new BufferedReader(new InputStreamReader(is,"ISO-8859-1"));
			String result;
			String amazon = "ecx.images-amazon.com";
			// after each "productList" line, look up to 8 lines ahead for the cover image
			search:
			while((result = mReader.readLine())!=null){
				if(result.length()>4 && result.contains("productList")){
					Log.d(TAG,"locate:"+result);
					int count = 0;
					result = mReader.readLine();
					while(result!=null && count <8){
						Log.d(TAG,result);
						if(result!=null && result.length()>10 && result.contains(amazon) && result.contains("src=\"")){
							result = result.split("src=\"")[1].split("\"")[0];
							Log.d(TAG,"find:"+result);
							// Leaving through the label keeps the URL in result. If the stream
							// ends with no match, the loops stop with result null.
							break search;
						}
						result = mReader.readLine();
						count++;
					}
				}
			}
			Log.d(TAG,"fin");
			// The prefix check drops a src value that has any other scheme or host.
			if(result!=null && result.startsWith("http://ecx")){
				// Strips the _SL75_ segment so the URL ends in plain .jpg; for example,
				// .../I/a._SL75_.jpg becomes .../I/a.jpg.
				result = result.replace("._SL75_.jpg",".jpg");
				String localPath;
	    		// A caller-given fpath is overwritten in place; otherwise a new name under
	    		// albumDir is used.
	    		if(fpath==null)
	    			localPath = albumDir + System.currentTimeMillis() ;
	    		else
	    			localPath = fpath;
				if(download(result,localPath)==0){
					Log.d(TAG,"amazon boy win!");
	    		    return localPath;
	    		}else{
	    			return null;
	    		}
			}
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}finally{
			// Runs on every exit, including the early returns, releasing the connection and
			// closing this call's connection manager.
			get.abort();
			hc.getConnectionManager().shutdown();
		}
	}
	
    
    /**
     * get the album cover from the cover hunt service
     * @param meta metadata; elements 1 and 2 form the search keyword
     * @return the path of downloaded cover
     */
    public static String fetchCoverHunter(String[] meta) {
    	// A default client without the gzip interceptor, so the body is read as sent.
    	HttpClient hc = new DefaultHttpClient();
		HttpGet get = null;
		String keyword = meta[1] + " " + meta[2];

		try{
			String nurl = "http://api.coverservice.example/cover_hunt.php?keyword=" + URLEncoder.encode(keyword,"UTF-8");
			get = new HttpGet(nurl);	
			Log.d(TAG,nurl);
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		
		hc.getParams().setParameter("http.socket.timeout",	new Integer(30000));

		try {
			HttpResponse resp = hc.execute(get);
			// Any status is accepted here; the body alone decides the outcome.
			InputStream is = resp.getEntity().getContent();
		    // Only the first line of the body is read, and it must hold the whole JSON array; the
		    // reader uses the platform default charset.
		    String result = new BufferedReader(new InputStreamReader(is)).readLine();
		    if (result == null) {
		    	return null;
		    }
		    // A body shorter than 5 characters counts as no result; for example, an empty array
		    // "[]" returns null before any JSON parsing.
		    if (result.length() < 5)
	    		return null;
			    Log.d("SERVER", result);
	    		JSONArray mJSONArray = new JSONArray(result);
	    		// Only the first match is used. Too few elements or a missing cover_img_url_big
	    		// key throws JSONException, which ends in the null return at the bottom.
	    		JSONObject mJSON = mJSONArray.getJSONObject(0);
	    		String jUrl = mJSON.getString("cover_img_url_big");
	    		// Unlike fetchAmazon, the target here is always a new timestamp-named file under
	    		// albumDir.
	    		String localPath = albumDir + System.currentTimeMillis();
	    		if(download(jUrl,localPath)==0)
	    		    return localPath;
	    		else
	    			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}finally{
			get.abort();
			hc.getConnectionManager().shutdown();
		}
		// Reached after any caught exception, since the catch blocks only print the trace.
		return null;
    }
    
    /**
     * Wraps a gzip-encoded entity so that readers get decompressed bytes; all other calls go to
     * the wrapped entity through HttpEntityWrapper.
     */
    private static class GzipDecompressingEntity extends HttpEntityWrapper {

        public GzipDecompressingEntity(final HttpEntity entity) {
            super(entity);
        }

        @Override
        public InputStream getContent()
            throws IOException, IllegalStateException {

            // the wrapped entity's getContent() decides about repeatability
            InputStream wrappedin = wrappedEntity.getContent();

            // Each call wraps a fresh stream from the wrapped entity. The GZIPInputStream
            // constructor reads the gzip header at once, so a body that is not gzip fails here
            // with an IOException.
            return new GZIPInputStream(wrappedin);
        }

        @Override
        public long getContentLength() {
            // length of ungzipped content is not known
            return -1;
        }

    }

    /**
     * download a file from url to localpath
     * @param url
     * @param localpath
     * @return 0 if the download ended normally with anything written, otherwise -1
     */
    private static int download(String url, String localpath){
    	long numWritten = 0;
    	InputStream in = null;
        OutputStream out = null;
    	// Makes sure albumDir is a directory. An existing plain file with that name is deleted and
    	// replaced by a directory, and mkdir creates only the last path level.
    	File cache = new File(albumDir);
		if(cache.exists()&&cache.isDirectory())
			Log.d(TAG,"album dir is there.");
		else if(cache.exists()&&cache.isFile()){
			cache.delete();
			cache.mkdir();
		}else{
			cache.mkdir();
		}
    	try {
    	    // The output file is opened, and truncated if it exists, before the connection is
    	    // made.
    	    out = new BufferedOutputStream(new FileOutputStream(localpath));
    	    URL Url = new URL(url);
    	    URLConnection conn = Url.openConnection();
    	    conn.setConnectTimeout(20000);
    	    conn.setReadTimeout(20000);
    	    in = conn.getInputStream();
    	    byte[] buffer = new byte[1024];
    	    int numRead;
    	    while((numRead = in.read(buffer)) != -1)
    	    {
    	        out.write(buffer, 0, numRead);
    	        numWritten += numRead;
    	    }
    	}
    	catch (Exception e)
    	{
    	    e.printStackTrace();
    	    // Bytes copied before a failure are dropped from the count, so a partial download
    	    // reports -1 just like an empty one.
    	    numWritten = 0;
    	}
    	finally
    	{
    		try{
	    	    if (in != null)
	    	    {
	    	        in.close();
	    	    }
	    	    if (out != null)
	    	    {
	    	        out.close();
	    	    }
	    	}catch (Exception e){
	    		e.printStackTrace();
	    	}
    	}
    	// Success needs at least one byte copied and no exception; for example, a 0-byte body
    	// gives -1.
    	if(numWritten == 0)
    		return -1;
    	else
    		return 0;
    }
    
	/**
	 * Returns the url field of each result of a Google AJAX image search for keyword. The list is
	 * never null: it is empty, or holds the entries parsed before a failure, when the request or
	 * the parsing fails.
	 */
	public static ArrayList<String> getImageURLList(String keyword){
		ArrayList<String> picURLs = new ArrayList<String>();
		
		HttpClient hc;
		hc = new DefaultHttpClient();
		HttpGet get = null;
		try{
			String nurl = "http://ajax.googleapis.com/ajax/services/search/images?v=1.0&q=" +
					URLEncoder.encode(keyword, "UTF-8");
			Log.d(TAG,nurl);
			get = new HttpGet(nurl);
			get.setHeader("User-Agent","Mozilla/5.0 (Windows NT 6.1; WOW64; rv:2.0.1) Gecko/20100101 Firefox/4.0.1");
		}catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		hc.getParams().setParameter("http.socket.timeout",	new Integer(60000));
		try {
			HttpResponse resp = hc.execute(get);
			if(resp.getStatusLine().getStatusCode()==200){
				HttpEntity ent = resp.getEntity();
				InputStream ins = ent.getContent();
				byte[] buffer = new byte[1024];
				int n=-1;
				// Buffers the whole body so it can be parsed as one JSON string; toString uses the
				// platform default charset.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				while((n = ins.read(buffer)) != -1)
					  body.write(buffer, 0, n);
				ins.close();
				JSONObject json;
				try {
					json = new JSONObject(body.toString());
					// Expects {"responseData": {"results": [{"url": ...}, ...]}}. A missing key
					// throws JSONException and keeps any URLs already added.
					JSONObject responseJ = json.getJSONObject("responseData");
					JSONArray results = responseJ.getJSONArray("results");
					int len = results.length();
					JSONObject j;
					String a;
					for(int i=0;i<len;i++){
						j = results.getJSONObject(i);
						a = j.getString("url");
						picURLs.add(a);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Log.d(TAG,"size:"+picURLs.size());
				return picURLs;
			}else
				Log.d(TAG,"request error");
				// Runs only for a non-200 status, because the 200 branch has already returned.
				Log.d(TAG,resp.getStatusLine().toString());
		}catch(ClientProtocolException e){
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}catch(OutOfMemoryError e){
			
		}finally{
			// Shuts down this call's client on every exit, including the early return.
			hc.getConnectionManager().shutdown();
		}
		return picURLs;
	}
    
	/**
	 * Builds a mobile browser user agent from the device. For example, release "2.3", language
	 * "en", model M and SDK "9" give "Mozilla/5.0 (Linux; U; Android 2.3; en; M Build/9)
	 * AppleWebKit/533.1 ...".
	 */
	protected static String getUserAgent() {
        final StringBuilder ua = new StringBuilder();
        ua.append("Mozilla/5.0 (Linux; U; Android ");
        ua.append(Build.VERSION.RELEASE);
        ua.append("; ");

        final Locale locale = Locale.getDefault();
        ua.append(locale.getLanguage());
        ua.append("; ");
        ua.append(Build.MODEL);
        ua.append(" Build/");
        ua.append(Build.VERSION.SDK);
        ua.append(") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1");
        return ua.toString();
    }
}
