/*
 * Keeps the server host addresses used for direct downloads and the key-value data from the last
 * versions response. The constructor starts a background thread that loads hosts saved earlier in
 * a '|'-separated file. parseResponse replaces the hosts from a response's "dns" array and writes
 * them back to that file. The methods that touch the host list are synchronized on the instance,
 * so the loader thread and callers take turns.
 */
package com.ixvatra.security.update.bootstrap;

import com.ixvatra.security.update.DataUpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class HostCache {
  private static final String HOSTS_FILE = "ips_versions";
  /**
   * Filled only by parseResponse and cleared at the start of each parse, so it holds only the
   * latest response's data.
   */
  private java.util.HashMap dataMap = new java.util.HashMap();
  private ArrayList hosts = new ArrayList();
  public HostCache() {
      try
      {
          // Loading runs asynchronously, so callers may see the list before the saved hosts are
          // added.
          new Thread(new HostCacheLoader(this)).start();
      }
      catch (Exception e)
      {
          e.printStackTrace();
      }
  }
    
    public java.util.HashMap getDataMap() {
        return dataMap;
    }
            
    public synchronized ArrayList getHosts() {
        //add default host to try when doc reqiest server ip failed
        if( hosts != null && hosts.size() == 0 ) {
        	hosts.add("203.0.113.10");
        	hosts.add("203.0.113.11");
        }
        return hosts;
    }

    public synchronized void loadHostsFromCache() {
        String save_hosts = DataUpdateManager.getInstance().getFilePath(HOSTS_FILE);
        try {
            String temp = readFile(save_hosts);
            if (null != temp && temp.length() > 0) {
                String[] host_tokens = temp.split("\\|");
                if (null != host_tokens && host_tokens.length > 0) {
                    // Takes at most 20 entries, so a file with 25 tokens contributes only the
                    // first 20.
                    for (int i = 0; i < host_tokens.length && i < 20; ++i) {
                        hosts.add(host_tokens[i]);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
	public synchronized boolean parseResponse(String str) {
		dataMap.clear();
		try {
			JSONObject json = new JSONObject(str);

			JSONObject obj = json.optJSONObject("data");
			// 取出对象data包含的keys，Iterator类似于Enum
			Iterator it = obj.keys();
			while (it.hasNext()) {
				String key = it.next().toString();
				String value = obj.optString(key);
				dataMap.put(key, value);
			}
			// 将json中的dns IP解析出来存起来
			JSONArray dnsobj = json.optJSONArray("dns");
			if (null != dnsobj) {
				int len = dnsobj.length();
				// The list is replaced only when a "dns" array is present. An empty array clears
				// it without saving, and getHosts then falls back to the defaults.
				hosts.clear();
				boolean nip = false;
				for (int i = 0; i < len; ++i) {
					String ip = dnsobj.getString(i);
					hosts.add(ip);
					nip = true;
				}
				if (nip) {
					saveHosts();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

    private void saveHosts() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hosts.size(); ++i) {
            sb.append(hosts.get(i));
            if (i + 1 < hosts.size()) {
                sb.append("|");
            }
        }

        String save_hosts = DataUpdateManager.getInstance().getFilePath(HOSTS_FILE);
        File verFile = new File(save_hosts);
        // writeFile appends, so the old file is deleted first to leave only the current list.
        verFile.delete();
        
        writeFile(sb.toString(), save_hosts);
    }

    public static void writeFile(String data, String path) {
        File local_file = new File(path);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(local_file, true);
            fos.write(data.getBytes());
            fos.flush();
        } catch (Exception e) {

            e.printStackTrace();
        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public static String readFile(String path) {
        StringBuilder result = new StringBuilder();
        if (null != path && path.length() > 0) {
            try {
                File read_file = new File(path);

                FileInputStream instream = new FileInputStream(read_file);

                int len = 0;
                byte[] temp = new byte[1024];

                while ((len = instream.read(temp)) > 0) {
                    for (int i = 0; i < len; ++i)
                        result.append((char) temp[i]);
                }
                instream.close();
            } catch (Exception e) {
                // Any read failure, including a missing file, makes the method return null instead
                // of partial text.
                result = null;
            }
        }
        return result == null ? null : result.toString();
    }

}
