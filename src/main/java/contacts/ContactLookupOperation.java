package contacts;

import android.content.Context;

import XmppClient.AsyncOperation;
import XmppClient.ExecutionFailure;
import XmppClient.InterruptedFailure;
import XmppClient.OperationCancelledException;

import app.services.FileUtilLocator;

import net.jalvovia.ConnectionParams;
import net.jalvovia.HttpUrl;
import net.jalvovia.Store;
import net.jalvovia.StreamUtils;

import pim.Contact;
import pim.ContactList;
import pim.PimException;
import pim.PimStore;

import text.TokenReader;

import util.Base642;
import util.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import unnamed.AppConfig;
import unnamed.Log2;
import unnamed.Messages;

/**
* Looks up phone numbers with the SubscriberCheck service. When no numbers were requested,
* the device contacts are scanned and all their numbers are sent. The response is read as
* pairs of values, of which the first of each pair is kept as a result.
*/
public class ContactLookupOperation extends AsyncOperation
{
   /** The URL to use for the lookup */
   private static final String lookupUrl =
      "https://" + AppConfig.avatarUrl + "/tks/SubscriberCheck.ashx";
   /** A collection of numbers returned from the PIM (device contacts) */
   private String[] numbers;
   /** Maps each collected number to the name of its contact */
   private final Hashtable nameByNumber = new Hashtable();
   /** An array of the results from the lookup */
   private String[] results;
   /** The context to run the service in */
   private final Context context;
   /** The stream that is being read */
   private InputStream stream;
   /** The numbers to look up, comma-separated; null scans the device contacts */
   private String requestedNumbers;
   /** The connection parameters of the request */
   private ConnectionParams connectionMode;
   /** The credentials sent with the request */
   private String username;
   private String password;
   
   /**
   * Creates a new contact lookup operation
   * @param context        The context to run the service in
   */
   public ContactLookupOperation(Context context)
   {
      this.context = context;
   }

   public void setUrl(String numbers)
   {
      this.requestedNumbers = numbers;
   }

   public void setParams(ConnectionParams params)
   {
      this.connectionMode = params;
   }

   public void setCredentials(String username, String password)
   {
      this.username = username;
      this.password = password;
   }
   
   @Override
   protected void run() throws Throwable
   {
      notifyUpdate(Messages.getString("message.contactLookupRunning"));

      StringBuffer sb = new StringBuffer(ContactLookupOperation.lookupUrl);

      sb.append("?version=2&numbers=");
      // When no numbers are supplied, every collected device number is sent comma-separated, e.g.
      // "62811,62822". A supplied value is appended as given.
      if (requestedNumbers == null)
      {
         loadDeviceContacts();
         // collectNumbers stops early on cancel, so this throw keeps a partial list from being
         // sent.
         checkCancelled();
         for (int i = 0; i < numbers.length; i++)
         {
            sb.append(numbers[i]);
            // The separator goes only between numbers, so there is no trailing comma.
            if ((i + 1) != numbers.length)
            {
               sb.append(",");
            }
         }
      }
      else
      {
         //
         // Handle the case of specified numbers
         //
         sb.append(requestedNumbers);
      }

      Vector entries = new Vector();

      Store connection = null;

      try
      {
         connection = FileUtilLocator.getFileUtil().open(HttpUrl.parse(sb.toString()), connectionMode);
         connection.remove("GET");
         addAuthHeader(connection);
         // Held in the field so that cancel() can close it while the response is being read.
         stream = connection.openInputStream();
         // A zero-length response leaves entries empty, so the result is an empty array rather
         // than an error.
         if (connection.contentLength() != 0)
         {
            TokenReader reader = new TokenReader(new InputStreamReader(stream));
            String entry = null;
            // Tokens are taken in pairs and only the first of each pair is kept. For example, "a b
            // c d" gives [a, c]. A final unpaired token is dropped.
            while (!reader.atEnd())
            {
               // Checked per token, so a cancel takes effect between reads.
               checkCancelled();
               if (entry == null)
               {
                  entry = reader.next();
               }
               else
               {
                  reader.next();
                  entries.addElement(entry);
                  entry = null;
               }
            }
         }
      }
      finally
      {
         // Runs on success, failure and cancel. The field is cleared so a later cancel() finds
         // nothing to close.
         StreamUtils.closeQuietly(stream);
         stream = null;
         if (connection != null)
         {
            connection.close();
         }
      }

      // results is assigned only after the whole response has been read without throwing.
      results = new String[entries.size()];
      entries.copyInto(results);
   }

   /**
   * Adds the Auth header to the request
   * 
   * @param request
   *           the HTTP request
   * @throws IOException
   *            If a problem occurs
   */
   private void addAuthHeader(Store request) throws IOException
   {
      // The header is sent only when both username and password are non-empty. Otherwise the
      // request goes out without it.
      if (!StringUtils.isEmpty(username) && !StringUtils.isEmpty(password))
      {
         request.put("Authorization", "Basic " + Base642.encode(username + ":" + password));
      }
   }

   /**
   * If the service has been cancelled, then this throws a OperationCancelledException
   * immediately, as a way to handle the cancelled state
   * 
   * @throws OperationCancelledException
   *            Signaling the cancellation of the operation
   */
   private void checkCancelled() throws OperationCancelledException
   {
      if (cancelled)
      {
         throw new OperationCancelledException("");
      }
   }

   /**
   * Scans the device to build a collection of the contact numbers
   */
   private void loadDeviceContacts()
   {
      ContactList pimList = null;
      try
      {
         notifyUpdate(Messages.getString("message.scanningDeviceContacts"));
         pimList = (ContactList) PimStore.getInstance().openList(context, 1, 1);
         collectNumbers(pimList);
         // On a PimException the scan ends without rethrowing, and the list is still closed in the
         // catch block.
         pimList.close();
      }
      catch (PimException pe)
      {
         try
         {
            if (pimList != null)
            {
               pimList.close();
            }
         }
         catch (PimException pe2)
         {
            Log2.error("Error closing PIM list in AsyncManggaContactLookupOperation.", pe);
         }
      }
   }

   /**
   * Collects the list of numbers to check from the provided PIMList
   * 
   * @param pimList
   *           The PIM list of devices contacts to scan
   * @throws PimException
   */
   private void collectNumbers(ContactList pimList) throws PimException
   {
      Vector numbers = new Vector();
      Enumeration items = pimList.items();
      // A cancel stops the scan, but the numbers gathered so far are still copied into the field.
      while (items.hasMoreElements() && !cancelled)
      {
         Contact contact = (Contact) items.nextElement();
         //
         // get name; field 106 holds the name parts, field 115 the phone numbers
         //
         String name = null;
         if (pimList.isSupportedField(106))
         {
            if (contact.countValues(106) > 0)
            {
               String[] nameArray = contact.getStringArray(106, 0);
               // The name is element 1 of the array, taken only when element 2 is supported and
               // set.
               if (pimList.isSupportedArrayElement(106, 2))
               {
                  if (nameArray[2] != null)
                  {
                     name = nameArray[1];
                  }
               }
            }
         }

         if (pimList.isSupportedField(115))
         {
            // if TEL field is present...
            int valueCount = contact.countValues(115);
            // Each number is stripped of - . , space ( ) and +. For example, "+62 (812) 345-678"
            // becomes "62812345678".
            for (int j = 0; j < valueCount; j++)
            {
               //
               // format phone number so that no empty spaces or anything else is included.
               //
               String phoneNumber = contact.getString(115, j);

               // Remove -
               phoneNumber = util.StringUtils.replace(phoneNumber, "-", "");

               // Remove .
               phoneNumber = util.StringUtils.replace(phoneNumber, ".", "");

               // Remove comma
               phoneNumber = util.StringUtils.replace(phoneNumber, ",", "");

               // Remove space
               phoneNumber = util.StringUtils.replace(phoneNumber, " ", "");

               // Remove (
               phoneNumber = util.StringUtils.replace(phoneNumber, "(", "");

               // Remove )
               phoneNumber = util.StringUtils.replace(phoneNumber, ")", "");

               // Remove +
               phoneNumber = util.StringUtils.replace(phoneNumber, "+", "");

               //
               // format phone number so that the local number 08xx is substituted
               // with 628xx
               //
               if (phoneNumber.startsWith("08"))
               {
                  // For example, "0812345678" becomes "62812345678".
                  phoneNumber = "628" + phoneNumber.substring(2);
               }

               // Duplicates are compared after normalisation, so the first contact to list a
               // number keeps it in nameByNumber.
               if (numbers.contains(phoneNumber))
               {
                  continue;
               }

               // A contact without a name is named after its first new number, and its later
               // numbers reuse that name.
               if (name == null)
               {
                  name = phoneNumber;
               }

               numbers.addElement(phoneNumber);

               //
               // put this pair of values in the hashtable.
               //
               nameByNumber.put(phoneNumber, name);
            }
         }
      }
      // Order follows first appearance in the contact list.
      this.numbers = new String[numbers.size()];
      numbers.copyInto(this.numbers);
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public Object getResult() throws ExecutionFailure, OperationCancelledException, InterruptedFailure
   {
      throwIfFailed();
      return results;
   }

   /**
   * {@inheritDoc}
   */
   @Override
   public void cancel()
   {
      super.cancel();
      // Closing the stream here ends a read in progress. run()'s finally block closes it again
      // quietly.
      if (stream != null)
      {
         try
         {
            stream.close();
         }
         catch (IOException ioe)
         {
            Log2.error("Error closing stream in AsyncManggaContactLookupOperation.", ioe);
         }
      }
   }
}
