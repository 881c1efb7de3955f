package unnamed;

import android.os.AsyncTask;

import app.contacts3.AccountContact;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects, across all accounts, the contacts that are neither pending delete nor pending
 * requests and hands the list to the listener on the UI thread.
 */
public class ContactLoadTask extends AsyncTask {

    private List accounts;

    private ResultListener resultListener;

    public ContactLoadTask(List accounts, 
            ResultListener resultListener) {
        this.accounts = accounts;
        this.resultListener = resultListener;
    }
              
    @Override
    protected Object doInBackground(Object[] params) {
        List result = collectActiveContacts();
        return result;
    }
    
    protected List collectActiveContacts(Void... params) {
        final List result = new ArrayList();
        
        for(final AccountContact entry : (List<AccountContact>)accounts) {
            Contact contact = entry.getContact();
            // Contacts pending delete and pending requests are both excluded.
            if (!contact.isPendingDelete() && !contact.isPendingRequest()) {
                result.add(entry);
            }
        }
        return result;
    }
    
    @Override
    protected void onPostExecute(Object result) {
        deliverResult((List) result);
    }
    
    /**
     * resultListener is optional. When it is null, the result is dropped.
     */
    protected void deliverResult(List result) {
        super.onPostExecute(result);
        if(resultListener != null) {
            resultListener.onResult(result);
        }
    }

    public interface ResultListener {
        void onResult(List result);
    }
}
