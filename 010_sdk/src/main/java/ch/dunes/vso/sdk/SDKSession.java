package ch.dunes.vso.sdk;

import java.io.Serializable;

/**
 * A session identified by its id; equality and hash code are based on the id.
 */
public class SDKSession implements Serializable
{
  private static final long serialVersionUID = 1L;
  private String id;

  public SDKSession(String sessionid)
  {
    this.id = sessionid;
  }

  public int hashCode()
  {
    // A null id makes hashCode and equals throw a NullPointerException.
    return id.hashCode();
  }

  public boolean equals(Object obj)
  {
    if (obj instanceof SDKSession)
    {
      return ((SDKSession) obj).id.equals(id);
    }
    // For objects that are not SDKSessions this falls back to identity, so it is always false.
    return super.equals(obj);
  }

  public String toString()
  {
    return "SDKSession[" + id + "]";
  }

  public String getId()
  {
    return id;
  }
}
