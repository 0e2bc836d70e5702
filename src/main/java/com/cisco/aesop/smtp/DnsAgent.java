package com.cisco.aesop.smtp;

import com.cisco.aesop.aesoputil.DNSHelper;
import com.cisco.aesop.atracesysdb.atraceLog;
import com.cisco.aesop.smtp.dnsagent.DnsAgentIntf;

import java.util.LinkedList;

import org.xbill.DNS.ARecord;
import org.xbill.DNS.MXRecord;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.Type;
import org.xbill.DNS.Lookup;

/**
 *	Provides DNS lookups for MX and A records.
 */
public class DnsAgent implements DnsAgentIntf
{
	public DnsAgent() throws SmtpException
	{
		try {
			// Installs a process-wide resolver on the static dns class, sending every lookup to a
			// local server on port 53.
			SimpleResolver simpleResolver = new SimpleResolver(System.getProperty("aesop.dns.resolver", "localhost"));
			simpleResolver.setPort(Integer.getInteger("aesop.dns.port", 53).intValue());
			Lookup.setDefaultResolver(simpleResolver);
		} catch (Exception e) {
			e.printStackTrace();
			throw new SmtpException("DNS setup error", e);
		}
	}

	/**
	 *	Resolve A or MX records for a host.
	 *
	 *	@param host the host name
	 *	@return array of mail servers (or A host names), sorted by priority,
	 *		or null if none can be resolved
	 */
	protected String[] getMailServers(String host) throws SmtpException
	{
		if (atraceLog.if_trace(SmtpTrace.tRef4, SmtpTrace.T_LKUP))
			atraceLog.log_str(SmtpTrace.tRef4, host,
				SmtpTrace.M_RESOLVE);
		
		Debug.log(this, 3, "DnsAgent: Resolving " + host);
		LinkedList list = null;
		String servers[] = null;

		try {
			// clear DNSjava cache each time
			Lookup.getDefaultCache(org.xbill.DNS.DClass.IN).clearCache();

			// With no MX records, falls back to the host's A records and returns their addresses
			// instead of names.
			Lookup mxLookup = new Lookup(host, Type.MX);
			Record results[] = mxLookup.run();
			if (mxLookup.getResult() == Lookup.TRY_AGAIN)
				throw new Exception("DNS MX lookup failed: " + mxLookup.getErrorString());

			// no MX records
			if (results == null || results.length == 0) {
				// look for A records
				Lookup aLookup = new Lookup(host, Type.A);
				results = aLookup.run();
				if (aLookup.getResult() == Lookup.TRY_AGAIN)
					throw new Exception("DNS A lookup failed: " + aLookup.getErrorString());
				// exit if no valid A records
				if (results == null || results.length == 0) {
					Debug.log(this, 3, "Unable to resolve");
					if (atraceLog.if_trace(SmtpTrace.tRef4,
						SmtpTrace.T_LKUP)) {
						atraceLog.log_str(SmtpTrace.tRef4,"none",
							SmtpTrace.M_FOUND);
					}
					// Null, not an empty array, signals that neither MX nor A records were found.
					return null;
				}

				// build a list of A records
				list = new LinkedList();

				// process results.
				for (int i = 0; i < results.length; ++i) {
	
					String target =
						((ARecord)results[i]).rdataToString();

					// strip the trailing '.'
					if (target.endsWith("."))
						target =
							target.substring(0, target.length() - 1);

					list.add(target);

					if (atraceLog.if_trace(SmtpTrace.tRef4,
						SmtpTrace.T_LKUP)) {
						atraceLog.log_str(SmtpTrace.tRef4, "A: "
							+ target, SmtpTrace.M_FOUND);
					}

					Debug.log(this, 3, "Found A record: " + target);
				}

				servers = new String[list.size()];
				list.toArray(servers);

				return servers;
			}

			// sort into priority order, lower priority first
			if (results.length > 1) {
				MXRecord mxHost;
				Record temp;

				int i = 0, j = 1;
				// after a swap, re-check position i with the new record
				outer:
				while (i < results.length - 1) {
					mxHost = (MXRecord)results[i];

					for (; j < results.length; ++j) {
						MXRecord mxHost2 = (MXRecord)results[j];
						if (mxHost.getPriority() > mxHost2.getPriority()) {
							temp = results[i];
							results[i] = results[j];
							results[j] = temp;
							// The labelled continue skips ++j, so the new record at i is compared
							// again from the same j. E.g. priorities 20,10,5 become 10,20,5, then
							// 5,20,10, then 5,10,20.
							continue outer;
						}
					}
					++i;
					j = i + 1;
				}
			}

			// process results
			list = new LinkedList();

			for (int i = 0; i < results.length; ++i) {

				MXRecord mxHost = (MXRecord)results[i];
				// DNS names are absolute and end in '.', which is stripped below.
				String target = mxHost.getTarget().toString();
		
				// strip the trailing '.'
				if (target.endsWith("."))
					target =
						target.substring(0, target.length() - 1);
		
				list.add(target);

				if (atraceLog.if_trace(SmtpTrace.tRef4, SmtpTrace.T_LKUP)) {
					atraceLog.log_str(SmtpTrace.tRef4, "MX: "
						+ target + " priority: " + mxHost.getPriority(),
						SmtpTrace.M_FOUND);
				}

				Debug.log(this, 3, 
					"Found MX record: " + target + " priority: " +
						mxHost.getPriority());
			}

			servers = new String[list.size()];
			list.toArray(servers);

			return servers;

		} catch (Exception e) {
			e.printStackTrace();
			if (atraceLog.if_trace(SmtpTrace.tRef4, SmtpTrace.T_LKUP))
				atraceLog.log_str(SmtpTrace.tRef4, e.getMessage(),
					SmtpTrace.M_EXCPT);
			// Any failure inside the lookup is rethrown as SmtpException.
			throw new SmtpException("DNS MX lookup error", e);
		}
	}


	/** 
	  * Get all addresses (IP and DNS names) for a given FQDN 
	  * @param domain is the FQDN for which all A and MX records are required
	  * @return null if there is no addresses for the given FQDN else array of addresses
	  * @throws SmtpException on DNS lookup errors
	  */
	public String[] getAllAddresses(String domain) throws SmtpException {
		Debug.log(this, 3, "getAllAddresses::address: " + domain);
		String allAddresses[] = null;
		String mailServers[] = getMailServers(domain);

		// Returns null when the domain has no MX or A records.
		if((mailServers != null) && (mailServers.length > 0)) {
			LinkedList ipServerList = new LinkedList();
			String ipServers[] = null;
		
			for (int i = 0; i < mailServers.length; ++i) {
				// Each server name is followed by its own addresses, e.g. MX hosts a and b give a,
				// a's IPs, b, b's IPs. Addresses from the A fallback are listed once, with no
				// further lookup.
				ipServerList.add(mailServers[i]);
				if (! DNSHelper.isValidIp(mailServers[i])) {
					// If the name has no A records, only the name itself is listed.
					ipServers = getIPAddresses(mailServers[i]);
					if ((ipServers != null) && (ipServers.length > 0)) {
						for (int j = 0; j < ipServers.length; j++) {
							ipServerList.add(ipServers[j]);
						}
					}
				}
			}
			allAddresses = new String[ipServerList.size()];
			ipServerList.toArray(allAddresses);
		}
		return allAddresses;	
	}

	/**
	 *	Resolve IP addresses for given host.
	 *
	 *	@param host the host name
	 *	@return array of resolved IP Addresses for the given host
	 */
	private String[] getIPAddresses(String host) throws SmtpException
	{
		if (atraceLog.if_trace(SmtpTrace.tRef4, SmtpTrace.T_LKUP))
			atraceLog.log_str(SmtpTrace.tRef4, host,
				SmtpTrace.M_RESOLVE);
		
		Debug.log(this, 3, "DnsAgent: Resolving " + host);
		LinkedList list = null;
		String servers[] = null;

		try {
			// Caches are not cleared here; the only shown caller runs this right after
			// getMailServers has cleared them.
			Record results[] = new Lookup(host, Type.A).run();

			if (results == null || results.length == 0) {
				Debug.log(this, 3, "Unable to resolve");
				if (atraceLog.if_trace(SmtpTrace.tRef4,
					SmtpTrace.T_LKUP)) {
					atraceLog.log_str(SmtpTrace.tRef4,"none",
						SmtpTrace.M_FOUND);
				}
				return null;
			}

			// build a list of A records
			list = new LinkedList();

			// process results.
			for (int i = 0; i < results.length; ++i) {

				String target =
					((ARecord)results[i]).rdataToString();

				// strip the trailing '.'
				if (target.endsWith("."))
					target =
						target.substring(0, target.length() - 1);

				list.add(target);

				if (atraceLog.if_trace(SmtpTrace.tRef4,
					SmtpTrace.T_LKUP)) {
					atraceLog.log_str(SmtpTrace.tRef4, "A: "
						+ target, SmtpTrace.M_FOUND);
				}

				Debug.log(this, 3, "Found A record: " + target);
			}

			servers = new String[list.size()];
			list.toArray(servers);

			return servers;
		} catch (Exception e) {
			e.printStackTrace();
			if (atraceLog.if_trace(SmtpTrace.tRef4, SmtpTrace.T_LKUP))
				atraceLog.log_str(SmtpTrace.tRef4, e.getMessage(),
					SmtpTrace.M_EXCPT);
			throw new SmtpException("DNS MX lookup error", e);
		}
	}

	public static void main(String[] args)
	{
		new Debug();
		try {
			DnsAgent a = new DnsAgent();
			a.getMailServers("maildomain.example");

		} catch (Exception e) {
			Debug.log("DnsAgent", 3, "got exception: " + e);
		}
	}

}
