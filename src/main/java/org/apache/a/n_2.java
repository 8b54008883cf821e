package org.apache.a;

import java.io.Serializable;
import java.net.InetAddress;
import java.util.Locale;

import org.apache.http.util.Args;
import org.apache.http.util.LangUtils;

/**
 * Holds all of the variables needed to describe an HTTP connection to a host.
 * This includes remote host name, port and scheme.
 *
 */
public final class n_2 implements Serializable, Cloneable {
	
	/**
	 * a keeps the hostname as given for output. b is its lowercase form, used by equals and
	 * hashCode.
	 */
	protected final String a;
	protected final String b;
	/**
	 * Port -1 means no explicit port, and e() and f() then omit it.
	 */
	protected final int c;
	protected final String d;
	protected final InetAddress e;
	
	/**
	 * Creates a new host.
	 * @param hostname the hostname (IP or DNS name)
	 * @param port the port number. <code>-1</code> indicates the scheme default port.
	 */
	public n_2(String hostname, int port) {
		this(hostname, port, null);
	}

    /**
     * Creates a new host.
     * @param hostname the hostname (IP or DNS name)
     * @param port the port number. <code>-1</code> indicates the scheme default port.
     * @param scheme the name of the scheme. <code>null</code> indicates the
     * default scheme
     */
	public n_2(String hostname, int port, String scheme) {
		super();
		this.a = Args.containsNoBlanks(hostname, "Host name");
		// Locale.ROOT keeps case folding independent of the device locale, such as Turkish dotted
		// i.
		this.b = hostname.toLowerCase(Locale.ROOT);
		if (scheme != null) {
			this.d = scheme.toLowerCase(Locale.ROOT);
		} else {
			// A null scheme becomes "http". Given schemes are lowercased, so "HTTPS" equals
			// "https".
			this.d = "http";
		}
		// The port is stored unchecked.
		this.c = port;
		this.e = null;
	}

    /**
     * Creates a new host.
     * @param address the inet address
     * @param port the port number. <code>-1</code> indicates the scheme default port.
     * @param scheme the name of the scheme. <code>null</code> indicates the
     * default scheme
     */
    public n_2(final InetAddress address, int port, String scheme) {
        // getHostName may trigger a reverse lookup before the delegated constructor runs.
        this(Args.notNull(address, "Inet address"), address.getHostName(), port, scheme);
    }

    public n_2(final InetAddress address, final String hostname, int port, String scheme) {
        super();
        this.e = Args.notNull(address, "Inet address");
        this.a = Args.notNull(hostname, "Hostname");
        this.b = this.a.toLowerCase(Locale.ROOT);
        if (scheme != null) {
            this.d = scheme.toLowerCase(Locale.ROOT);
        } else {
            this.d = "http";
        }
        this.c = port;
    }

	/**
	 * Returns the host name.
	 * @return the host name (IP or DNS name)
	 */
	public String a() {
		return this.a;
	}
	
	/**
	 * Returns the port.
	 * 
	 * @return the host port, or <code>-1</code> if not set
	 */
	public int b() {
		return this.c;
	}
	
	/**
	 * Returns the scheme name.
	 * 
	 * @return the scheme name
	 */
	public String c() {
		return this.d;
	}
	
    /**
     * Returns a clone of this instance.
     *
     * @return the clone
     *
     * @throws CloneNotSupportedException
	 */
    @Override
	public Object clone() throws CloneNotSupportedException {
        // The copy shares the same field values, including the InetAddress instance.
        return super.clone();
    }

    /**
     * Returns the remote target's IP address.
     */
    public InetAddress d() {
        return this.e;
    }

	/**
	 * Returns the host URI.
	 * 
	 * @return the host URI
	 */
    public String e() {
        StringBuilder buffer = new StringBuilder();
        buffer.append(this.d);
        buffer.append("://");
        buffer.append(this.a);
        if (this.c != -1) {
        	buffer.append(':');
        	buffer.append(Integer.toString(this.c));
        }
        return buffer.toString();
    }	
	
    /**
     * Obtains the host string, without scheme prefix.
     *
     * @return  the host string, for example,
     *                  <code>localhost:80</code>
     */
    public String f() {
        // The extra 6 chars cover ':' plus up to five port digits.
        if (this.c != -1)
            return new StringBuilder(this.a.length() + 6)
                .append(this.a).append(":").append(Integer.toString(this.c)).toString();
        
        return this.a;

    } // f()

	/**
	 * Returns the host string.
	 * 
	 * @return the host URI
	 */
    @Override
	public String toString() {
        return e();
    }
    
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
    	if (obj instanceof n_2) {
    		n_2 that = (n_2) obj;
            // Case of the hostname is ignored, but port -1 and an explicit 80 differ. Addresses
            // must both be null or be equal.
            return this.b.equals(that.b)
                    && this.c == that.c
                    && this.d.equals(that.d)
                    && (this.e == null ? that.e == null : this.e.equals(that.e));
    	} else {
    		return false;
    	}
    }

    @Override
    public int hashCode() {
        int hash = 17;
        hash = LangUtils.hashCode(hash, this.b);
        hash = LangUtils.hashCode(hash, this.c);
        hash = LangUtils.hashCode(hash, this.d);
        // A null e adds nothing, which keeps the hash consistent with equals.
        if (this.e != null) {
            hash = LangUtils.hashCode(hash, this.e);
        }
        return hash;
    }

}
