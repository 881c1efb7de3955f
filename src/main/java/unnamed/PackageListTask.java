/*
 * Fetches the subscription packages for one MSISDN as a service request. run downloads the whole
 * response, which must start with "OK:", then splits it into comma-separated entries, each a
 * semicolon-separated cycle period and price. The parsed array is kept in a field, and getResult
 * returns it after rethrowing any failure from run.
 */
package unnamed;

import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;
import net.jalvovia.HttpResource;
import net.jalvovia.StreamUtils;
import app.services.FileUtilLocator;
import util.StringUtils;

public class PackageListTask extends ServiceRequest {
	private Result[] packages;
	private String msisdn;

	/**
	 * Rejects an empty MSISDN at construction, before any request is built.
	 */
	public PackageListTask(String msisdn) {
		if (StringUtils.isEmpty(msisdn)) {
			throw new IllegalArgumentException("msisdn must be specified");
		}
		
		this.msisdn = msisdn;
	}

	@Override
	protected void run() throws Throwable {
		packages = fetchPackages();
	}

	@Override
	public Object getResult() throws ExecutionFailure, OperationCancelledException, InterruptedFailure {
		// Rethrows a failure recorded by run first; the array stays null until run has assigned
		// it.
		throwIfFailed();
		return this.packages;
	}

	private Result[] fetchPackages() throws IOException {
		InputStream in = null;
		Store connection = null;
		try {


			connection = openRequest(
					buildUrl("Packages", msisdn, 0, 0));
			in = connection.openInputStream();
			// The whole body is read and decoded with the platform default charset. A body with
			// neither an "OK:" nor an "ERR:" prefix is reported in full.
			final String response = new String(StreamUtils.readAll(in));
			if (response.startsWith("OK:")) {
				// Example: "OK:30;100,7;25" yields two packages, period 30 with price 100 and
				// period 7 with price 25.
				return parsePackages(response.substring(3));
			} else  {
				if (response.startsWith("ERR:")) {
					throw new RuntimeException("Failed to get packages.\n" + response.substring(4));
				} else {
					throw new RuntimeException("Failed to parse service response.\n" + response);
				}
			}
		} finally {
			// Both closes run whether parsing succeeds or throws; each helper ignores null and
			// swallows close errors.
			closeStream(in);
			closeConnection(connection);
		}
	}

	private Result[] parsePackages(final String responseData) {
		final Vector vPackages = StringUtils.split(responseData, ',');
		Result[] packages = new Result[vPackages.size()];
		for (int i = 0; i < packages.length; i++) {
			packages[i] = parsePackage((String) vPackages.elementAt(i));
		}
		return packages;
	}

	private Result parsePackage(String packageData) {
		Vector vPackageTokens = StringUtils.split(packageData, ';');
		// An entry must have exactly two tokens. A period of zero or less, a negative price, or a
		// non-numeric token (NumberFormatException) throws out of parsePackages, so one bad entry
		// fails the whole list.
		if (vPackageTokens.size() == 2) {
			int cyclePeriod = Integer.parseInt((String) vPackageTokens.elementAt(0));
			if (cyclePeriod <= 0) {
				throw new IllegalArgumentException("Package length must be greater than zero");
			}
			int price = Integer.parseInt((String) vPackageTokens.elementAt(1));
			if (price < 0) {
				throw new IllegalArgumentException("Package price must be non-negative");
			}

			return new Result(cyclePeriod, price);

		} else {
			throw new IllegalArgumentException("Invalid package data " + packageData);
		}
	}

	protected Store openRequest(HttpUrl url) throws IOException {
        final Store connection = FileUtilLocator.getFileUtil().open(url);
        connection.remove("GET");
        return connection;
    }

    private void closeStream(final InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException x) {
                // exception is ignored
            }
        }
    }

    private void closeConnection(final HttpResource connection) {
        if (connection != null) {
            try {
                connection.close();
            } catch (IOException x) {
                // exception is ignored
            }
        }
    }
}
