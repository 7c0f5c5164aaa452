/*
 * Keeps an in-memory map from remote URLs to the local URLs where their data was stored. get
 * returns null for any remote URL that was never put. The backing HashMap is not synchronized.
 */
package edu.jhu.pha.ivoa;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class Cache
{
//**************************************************************************
//  PUBLIC INSTANCE METHODS
//**************************************************************************


  public URL
  get(
    URL remoteURL
  )
  {
    // Null means no local copy has been recorded for this remote URL.
    return((URL)_remoteToLocal.get(remoteURL));
  }

  public void
  put(
    URL remoteURL,
    URL localURL
  )
  {
    // A second put for an equal remote URL replaces the earlier local URL.
    _remoteToLocal.put(remoteURL,localURL);
  }

//**************************************************************************
//  PROTECTED DATA MEMBERS
//**************************************************************************

  protected final Map _remoteToLocal  = new HashMap();
}
