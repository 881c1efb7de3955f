package unnamed;

import app.markup.DeviceInfo;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import net.jalvovia.FileUtil;
import net.jalvovia.StreamUtils;
import io.ArchiveStore;
import io.StorageLocator;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Enumeration;
import java.util.Vector;
import app.services.FileCacheLocator;
import util.Base642;
import util.StringUtils;

public class RegistrationModel extends WeakObservable {
    Object lock = new Object();
    private ChatItem2 verificationSession;
    private ChatItem2 accountSession;

    private Vector countries;

    private String operatorCode = "";
    private String phoneNumber = "";
    private String countryCode = "";
    private String countryName;
    int mobileCountryCode;
    int mobileNetworkCode;

    // see reportStateChange for the meaning of each state
    int state = 0;

    private MutableAccount accountData;

    private String storedActivationCode = "";
    String serverActivationCode = "";

    String activationCode = "";
    String imei;

    private boolean ready = false;

    protected Account2 userCredentials;

    XmppClient.AsyncOperation pendingTask;

    final int maxRetries = 4;

    public RegistrationModel() {
        countries = buildCountryList();
    }

    /**
     * Builds the list of countries with their dialing codes.
     */
    public Vector buildCountryList() {
        Vector countries = new Vector();
        countries.addElement(new StringPair("Afghanistan", "93"));
        countries.addElement(new StringPair("Albania", "355"));
        countries.addElement(new StringPair("Algeria", "213"));
        countries.addElement(new StringPair("American Samoa", "684"));
        countries.addElement(new StringPair("Andorra", "376"));
        countries.addElement(new StringPair("Angola", "244"));
        countries.addElement(new StringPair("Antarctica", "672"));
        countries.addElement(new StringPair("Anguilla", "1264"));
        countries.addElement(new StringPair("Antigua and Barbuda", "1268"));
        countries.addElement(new StringPair("Argentina Republic", "54"));
        countries.addElement(new StringPair("Armenia", "374"));
        countries.addElement(new StringPair("Aruba", "297"));
        countries.addElement(new StringPair("Australia", "61"));
        countries.addElement(new StringPair("Austria", "43"));
        countries.addElement(new StringPair("Azerbaijan", "994"));
        countries.addElement(new StringPair("Bahamas", "1242"));
        countries.addElement(new StringPair("Bahrain", "973"));
        countries.addElement(new StringPair("Bangladesh", "880"));
        countries.addElement(new StringPair("Barbados", "1246"));
        countries.addElement(new StringPair("Belarus", "375"));
        countries.addElement(new StringPair("Belgium", "32"));
        countries.addElement(new StringPair("Belize", "501"));
        countries.addElement(new StringPair("Benin", "229"));
        countries.addElement(new StringPair("Bermuda", "1441"));
        countries.addElement(new StringPair("Bhutan", "975"));
        countries.addElement(new StringPair("Bolivia", "591"));
        countries.addElement(new StringPair("Bosnia & Herzegovina", "387"));
        countries.addElement(new StringPair("Botswana", "267"));
        countries.addElement(new StringPair("Brazil", "55"));
        countries.addElement(new StringPair("British Virgin Islands", "284"));
        countries.addElement(new StringPair("Brunei Darussalam", "673"));
        countries.addElement(new StringPair("Bulgaria", "359"));
        countries.addElement(new StringPair("Burkina Faso", "226"));
        countries.addElement(new StringPair("Burma", "95"));
        countries.addElement(new StringPair("Burundi", "257"));
        countries.addElement(new StringPair("Cambodia", "855"));
        countries.addElement(new StringPair("Cameroon", "237"));
        countries.addElement(new StringPair("Canada", "1"));
        countries.addElement(new StringPair("Cape Verde", "238"));
        countries.addElement(new StringPair("Cayman Islands", "1345"));
        countries.addElement(new StringPair("Central African Rep.", "236"));
        countries.addElement(new StringPair("Chad", "235"));
        countries.addElement(new StringPair("Chile", "56"));
        countries.addElement(new StringPair("China", "86"));
        countries.addElement(new StringPair("Colombia", "57"));
        countries.addElement(new StringPair("Comoros", "269"));
        countries.addElement(new StringPair("Congo, Dem. Rep.", "243"));
        countries.addElement(new StringPair("Congo, Republic", "242"));
        countries.addElement(new StringPair("Cook Islands", "682"));
        countries.addElement(new StringPair("Costa Rica", "506"));
        countries.addElement(new StringPair("Croatia", "385"));
        countries.addElement(new StringPair("Cuba", "53"));
        countries.addElement(new StringPair("Cyprus", "357"));
        countries.addElement(new StringPair("Czech Rep.", "420"));
        countries.addElement(new StringPair("Denmark", "45"));
        countries.addElement(new StringPair("Djibouti", "253"));
        countries.addElement(new StringPair("Dominica", "1767"));
        countries.addElement(new StringPair("Dominican Republic", "1809"));
        countries.addElement(new StringPair("Ecuador", "593"));
        countries.addElement(new StringPair("Egypt", "20"));
        countries.addElement(new StringPair("El Salvador", "503"));
        countries.addElement(new StringPair("Equatorial Guinea", "240"));
        countries.addElement(new StringPair("Eritrea", "291"));
        countries.addElement(new StringPair("Estonia", "372"));
        countries.addElement(new StringPair("Ethiopia", "251"));
        countries.addElement(new StringPair("Faroe Islands", "298"));
        countries.addElement(new StringPair("Fiji", "679"));
        countries.addElement(new StringPair("Finland", "358"));
        countries.addElement(new StringPair("France", "33"));
        countries.addElement(new StringPair("French Guiana", "594"));
        countries.addElement(new StringPair("French Polynesia", "689"));
        countries.addElement(new StringPair("Gabon", "241"));
        countries.addElement(new StringPair("Gambia", "220"));
        countries.addElement(new StringPair("Georgia", "995"));
        countries.addElement(new StringPair("Germany", "49"));
        countries.addElement(new StringPair("Ghana", "233"));
        countries.addElement(new StringPair("Gibraltar", "350"));
        countries.addElement(new StringPair("Greece", "30"));
        countries.addElement(new StringPair("Greenland", "299"));
        countries.addElement(new StringPair("Grenada", "1473"));
        countries.addElement(new StringPair("Guam", "1671"));
        countries.addElement(new StringPair("Guatemala", "502"));
        countries.addElement(new StringPair("Guinea", "224"));
        countries.addElement(new StringPair("Guinea-Bissau", "245"));
        countries.addElement(new StringPair("Guyana", "592"));
        countries.addElement(new StringPair("Haiti", "509"));
        countries.addElement(new StringPair("Honduras", "504"));
        countries.addElement(new StringPair("Hongkong, China", "852"));
        countries.addElement(new StringPair("Hungary", "36"));
        countries.addElement(new StringPair("Iceland", "354"));
        countries.addElement(new StringPair("India", "91"));
        countries.addElement(new StringPair("Indonesia", "62"));
        countries.addElement(new StringPair("Iran", "98"));
        countries.addElement(new StringPair("Iraq", "964"));
        countries.addElement(new StringPair("Ireland", "353"));
        countries.addElement(new StringPair("Israel", "972"));
        countries.addElement(new StringPair("Italy", "39"));
        countries.addElement(new StringPair("Ivory Coast", "225"));
        countries.addElement(new StringPair("Jamaica", "1876"));
        countries.addElement(new StringPair("Japan", "81"));
        countries.addElement(new StringPair("Jordan", "962"));
        countries.addElement(new StringPair("Kazakhstan", "73"));
        countries.addElement(new StringPair("Kenya", "254"));
        countries.addElement(new StringPair("Kiribati", "686"));
        countries.addElement(new StringPair("Korea N., Dem. People's Rep.", "850"));
        countries.addElement(new StringPair("Korea S, Republic of", "82"));
        countries.addElement(new StringPair("Kuwait", "965"));
        countries.addElement(new StringPair("Kyrgyzstan", "996"));
        countries.addElement(new StringPair("Laos P.D.R.", "856"));
        countries.addElement(new StringPair("Latvia", "371"));
        countries.addElement(new StringPair("Lebanon", "961"));
        countries.addElement(new StringPair("Lesotho", "266"));
        countries.addElement(new StringPair("Liberia", "231"));
        countries.addElement(new StringPair("Libya", "218"));
        countries.addElement(new StringPair("Liechtenstein", "423"));
        countries.addElement(new StringPair("Lithuania", "370"));
        countries.addElement(new StringPair("Luxembourg", "352"));
        countries.addElement(new StringPair("Macao, China", "853"));
        countries.addElement(new StringPair("Macedonia", "389"));
        countries.addElement(new StringPair("Madagascar", "261"));
        countries.addElement(new StringPair("Malawi", "265"));
        countries.addElement(new StringPair("Malaysia", "60"));
        countries.addElement(new StringPair("Maldives", "960"));
        countries.addElement(new StringPair("Mali", "223"));
        countries.addElement(new StringPair("Malta", "356"));
        countries.addElement(new StringPair("Mauritania", "222"));
        countries.addElement(new StringPair("Mauritius", "230"));
        countries.addElement(new StringPair("Mexico", "52"));
        countries.addElement(new StringPair("Micronesia", "691"));
        countries.addElement(new StringPair("Moldova", "373"));
        countries.addElement(new StringPair("Monaco", "377"));
        countries.addElement(new StringPair("Mongolia", "976"));
        countries.addElement(new StringPair("Montenegro", "382"));
        countries.addElement(new StringPair("Montserrat", "1664"));
        countries.addElement(new StringPair("Morocco", "212"));
        countries.addElement(new StringPair("Mozambique", "258"));
        countries.addElement(new StringPair("Namibia", "264"));
        countries.addElement(new StringPair("Nepal", "977"));
        countries.addElement(new StringPair("Netherlands", "31"));
        countries.addElement(new StringPair("Netherlands Antilles", "599"));
        countries.addElement(new StringPair("New Caledonia", "687"));
        countries.addElement(new StringPair("New Zealand", "64"));
        countries.addElement(new StringPair("Nicaragua", "505"));
        countries.addElement(new StringPair("Niger", "227"));
        countries.addElement(new StringPair("Nigeria", "234"));
        countries.addElement(new StringPair("Norway", "47"));
        countries.addElement(new StringPair("Oman", "968"));
        countries.addElement(new StringPair("Pakistan", "92"));
        countries.addElement(new StringPair("Palestinian Territory", "970"));
        countries.addElement(new StringPair("Panama", "507"));
        countries.addElement(new StringPair("Papua New Guinea", "675"));
        countries.addElement(new StringPair("Paraguay", "595"));
        countries.addElement(new StringPair("Peru", "51"));
        countries.addElement(new StringPair("Philippines", "63"));
        countries.addElement(new StringPair("Poland", "48"));
        countries.addElement(new StringPair("Portugal", "351"));
        countries.addElement(new StringPair("Qatar", "974"));
        countries.addElement(new StringPair("Reunion", "262"));
        countries.addElement(new StringPair("Romania", "40"));
        countries.addElement(new StringPair("Russian Federation", "7"));
        countries.addElement(new StringPair("Rwanda", "250"));
        countries.addElement(new StringPair("Saint Kitts and Nevis", "1869"));
        countries.addElement(new StringPair("Saint Lucia", "1758"));
        countries.addElement(new StringPair("Samoa", "685"));
        countries.addElement(new StringPair("Sao Tome & Principe", "239"));
        countries.addElement(new StringPair("Satellite Networks", "882"));
        countries.addElement(new StringPair("Saudi Arabia", "966"));
        countries.addElement(new StringPair("Senegal", "221"));
        countries.addElement(new StringPair("Serbia", "381"));
        countries.addElement(new StringPair("Seychelles", "248"));
        countries.addElement(new StringPair("Sierra Leone", "232"));
        countries.addElement(new StringPair("Singapore", "65"));
        countries.addElement(new StringPair("Slovakia", "421"));
        countries.addElement(new StringPair("Slovenia", "386"));
        countries.addElement(new StringPair("Solomon Islands", "677"));
        countries.addElement(new StringPair("Somalia", "252"));
        countries.addElement(new StringPair("South Africa", "27"));
        countries.addElement(new StringPair("Spain", "34"));
        countries.addElement(new StringPair("Sri Lanka", "94"));
        countries.addElement(new StringPair("St. Pierre & Miquelon", "508"));
        countries.addElement(new StringPair("St. Vincent & Gren.", "1784"));
        countries.addElement(new StringPair("Sudan", "249"));
        countries.addElement(new StringPair("Suriname", "597"));
        countries.addElement(new StringPair("Swaziland", "268"));
        countries.addElement(new StringPair("Sweden", "46"));
        countries.addElement(new StringPair("Switzerland", "41"));
        countries.addElement(new StringPair("Syrian Arab Republic", "963"));
        countries.addElement(new StringPair("Taiwan", "886"));
        countries.addElement(new StringPair("Tajikistan", "992"));
        countries.addElement(new StringPair("Tanzania", "255"));
        countries.addElement(new StringPair("Thailand", "66"));
        countries.addElement(new StringPair("Timor-Leste", "670"));
        countries.addElement(new StringPair("Togo", "228"));
        countries.addElement(new StringPair("Tonga", "676"));
        countries.addElement(new StringPair("Trinidad and Tobago", "1868"));
        countries.addElement(new StringPair("Tunisia", "216"));
        countries.addElement(new StringPair("Turkey", "90"));
        countries.addElement(new StringPair("Turkmenistan", "993"));
        countries.addElement(new StringPair("Uganda", "256"));
        countries.addElement(new StringPair("Ukraine", "380"));
        countries.addElement(new StringPair("United Arab Emirates", "971"));
        countries.addElement(new StringPair("United Kingdom", "44"));
        countries.addElement(new StringPair("United States", "1"));
        countries.addElement(new StringPair("Uruguay", "598"));
        countries.addElement(new StringPair("Uzbekistan", "998"));
        countries.addElement(new StringPair("Vanuatu", "678"));
        countries.addElement(new StringPair("Venezuela", "58"));
        countries.addElement(new StringPair("Viet Nam", "84"));
        countries.addElement(new StringPair("Virgin Islands, U.S.", "1340"));
        countries.addElement(new StringPair("Yemen", "967"));
        countries.addElement(new StringPair("Zambia", "260"));
        countries.addElement(new StringPair("Zimbabwe", "263"));
        return countries;
    }

    public void setCountryName(String countryName) {
        if (countryName == null) {
            countryName = Messages.getString("label.select.country");
        }
        if (!countryName.equals(this.countryName)) {
            this.countryName = countryName;
            notifyObservers();
        }
    }

    public void resolveCountryName() {
        if (StringUtils.isEmpty(countryCode)) {
            countryName = Messages.getString("label.select.country");
            return;
        }
        String countryName = null;
        Enumeration enumCountries = countries.elements();
        while (enumCountries.hasMoreElements() && countryName == null) {
            StringPair currentCountry = (StringPair) enumCountries.nextElement();
            if (countryCode.equals("1")) {
                countryName = "United States";
            } else if (currentCountry.second.equalsIgnoreCase(countryCode)) {
                countryName = currentCountry.first;
            }
        }
        if (StringUtils.isEmpty(countryName)) {
            countryName = Messages.getString("label.invalid.country.code");
        }
        this.countryName = countryName;

    }

    public String getCountryName() {
        return countryName;
    }

    public void setAccountData(MutableAccount account) {
        this.accountData = account;
    }

    public void setVerificationSession(ChatItem2 verificationSession) {
        this.verificationSession = verificationSession;
    }

    public void setAccountSession(ChatItem2 accountSession) {
        this.accountSession = accountSession;
    }

    public boolean isReady() {
        return ready;
    }

    public XmppClient.AsyncOperation getPendingTask() {
        return pendingTask;
    }

    public void setActivationCode(String activationCode) {
        if (activationCode == null) {
            activationCode = "";
        }
        if (!activationCode.equals(this.activationCode)) {
            this.activationCode = activationCode;
            notifyObservers();
        }
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getInternationalPhoneNumber() {
        String prefix = "+";
        return prefix + formatPhoneNumber();
    }

    public void setPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) {
            phoneNumber = "";
        }
        if (!phoneNumber.equals(this.phoneNumber)) {
            this.phoneNumber = phoneNumber;
            notifyObservers();
        }
    }

    public int getState() {
        return state;
    }

    final void setState(int state) {
        if (state < 0 || state > 16) {
            throw new IllegalArgumentException(getClass().getName() + ".setState - invalid state " + state);
        }
        if (state != this.state) {
            this.state = state;
            reportStateChange(state);
            notifyObservers();

        }
    }

    final void setStoredActivationCode(String code) {
        storedActivationCode = code == null ? "" : code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        if (countryCode == null) {
            countryCode = "";
        }
        if (!countryCode.equals(this.countryCode)) {
            this.countryCode = countryCode;
            stripCountryCodePrefix();
            resolveCountryName();
            notifyObservers();
        }
    }

    public void detectCellularNetwork() {
        if (state != 0) {
            throw new IllegalStateException(getClass().getName() + ".detectCellularNetworkInfo illegal from " + state);
        }
        if (!isDeviceDataAvailable()) {
            setState(1);
        } else {
            readOperatorCode();
            if (countryCode.equals("") && mobileCountryCode != 0) {
                String country = CountryCodes.getCountryForMcc(this.mobileCountryCode);
                setCountryCode(StringUtils.normalize(country.substring(country.indexOf("+") + 1)));
            }
            if (phoneNumber.equals("")) {
                readDeviceIdentity();
                this.phoneNumber = StringUtils.normalize(this.phoneNumber);
                // did we get a valid phone number?
                if (!phoneNumber.startsWith(countryCode)) {
                    this.phoneNumber = "";
                } else {
                    stripCountryCodePrefix();
                }
            }
            setState(6);
        }
    }

    protected boolean isDeviceDataAvailable() {
        DeviceInfo deviceInfo;
        try {
            deviceInfo = (DeviceInfo) ServiceLocator.create(DeviceInfo.class);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            throw new Error("DeviceInfo not registered in container.");
        } catch (InstantiationException ex) {
            ex.printStackTrace();
            throw new Error("DeviceInfo not registered in container.");
        }
        return deviceInfo.hasDataService();
    }

    protected void readOperatorCode() {
        DeviceInfo deviceInfo;
        try {
            deviceInfo = (DeviceInfo) ServiceLocator.create(DeviceInfo.class);
            mobileCountryCode = deviceInfo.getMcc();
            mobileNetworkCode = deviceInfo.getMnc();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            throw new Error("DeviceInfo not registered in container.");
        } catch (InstantiationException ex) {
            ex.printStackTrace();
            throw new Error("DeviceInfo not registered in container.");
        }

        Log2.debug("Detected mcc: " + mobileCountryCode + ", mnc: " + mobileNetworkCode);

        operatorCode = String.valueOf(mobileCountryCode) + String.valueOf(mobileNetworkCode);
    }

    protected void readDeviceIdentity() {
        DeviceInfo deviceInfo;
        try {
            deviceInfo = (DeviceInfo) ServiceLocator.create(DeviceInfo.class);
            setPhoneNumber(deviceInfo.getLine1Number());
            imei = deviceInfo.getDeviceId();
            Log2.debug("detected device phone number: " + (phoneNumber == null ? "unable to detect number" : phoneNumber));
            Log2.debug("detected device IMEI: " + (imei == null ? "unable to detect IMEI" : imei));

        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            throw new Error("DeviceInfo not registered in container.");
        } catch (InstantiationException ex) {
            ex.printStackTrace();
            throw new Error("DeviceInfo not registered in container.");
        }
    }

    private void stripCountryCodePrefix() {
        if (StringUtils.isEmpty(countryCode) || StringUtils.isEmpty(phoneNumber)) {
            return;
        }

        phoneNumber = StringUtils.normalize(phoneNumber);

        if (phoneNumber.startsWith(countryCode)) {
            setPhoneNumber(phoneNumber.substring(countryCode.length()));
        }
    }

    public String formatPhoneNumber() {
        String pn;
        if (StringUtils.isEmpty(countryName)) {
            pn = phoneNumber;
        } else {
            try {
                pn = util.PhoneNumberUtil.formatPhoneNumber(Integer.valueOf(countryCode), phoneNumber);
            } catch (Exception e) {
                pn = phoneNumber;
            }
        }
        return pn;
    }

    public boolean isCancellable() {
        switch (state) {
            case 1:
            case 8:
            case 9:
            case 10:
            case 11:
                return true;
            default:
                return false;
        }
    }

    public void cancel() {
        if (!isCancellable()) {
            return;
        }
        if (state == 8) {
            XmppClient.AsyncOperation aOperation = pendingTask;
            if (aOperation != null) aOperation.cancel();
        } else {
            ApplicationControl applicationControl = getAppController();
            applicationControl.reset();
        }
    }

    public boolean isErrorState() {
        switch (state) {
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
                return true;
            default:
                return false;
        }
    }

    public void recoverFromError() {
        if (!isErrorState()) {
            return;
        }
        switch (state) {
            case 9:
            case 10:
            case 11:
                setState(6);
                break;
            case 14:
            case 15:
                registerWithCode(null);
                break;
        }
    }

    public boolean canGoBack() {
        switch (state) {
            case 1:
            case 6:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                return true;
            default:
                return false;
        }
    }

    public void goBack() {
        if (!canGoBack()) {
            return;
        }
        switch (state) {
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
                setState(6);
                break;
            case 1:
            case 6:
                ApplicationControl appController = getAppController();
                appController.reset();
                break;
        }
    }

    public ChatItem2 getAccountSession() {
        if (!isRegistered()) {
            return null;
        }
        accountSession.getParams().setValue("account", prepareAccountData());
        return accountSession;
    }

    public MutableAccount prepareAccountData() {
        accountData.setUsername(userCredentials.getUserName());
        accountData.setPassword(userCredentials.getPassword());
        accountData.setCountryCode(Integer.parseInt(countryCode));
        accountData.setDescription(formatPhoneNumber());
        return accountData;
    }

    public boolean isRegistered() {
        return state == 16 && accountSession != null;
    }

    public boolean isConfirmingPhone() {
        return state == 7;
    }

    public boolean hasVerificationSession() {
        return verificationSession != null;
    }

    public boolean isCodeEntryReady() {
        return (state == 8 || state == 12) && activationCode.length() == 4;
    }

    public ChatItem2 getVerificationSession() {
        verificationSession.getParams().setValue("country code", countryCode);
        verificationSession.getParams().setValue("phone number", phoneNumber);
        verificationSession.getParams().setValue("country code list", countries);
        return verificationSession;
    }

    public boolean isValidPhoneNumber() {
        // if we're not in the enter phone number state, phone number not valid.
        if (state != 6
                || countryCode.length() == 0
                || countryName.equalsIgnoreCase(Messages.getString("label.invalid.country.code"))) {
            return false;
        }

        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Phonenumber.PhoneNumber pnNumber;
        try {
            pnNumber = phoneNumberUtil.parse("+" + formatPhoneNumber(),
                    phoneNumberUtil.getRegionCodeForCountryCode(Integer.valueOf(countryCode).intValue()));
        } catch (NumberFormatException nfe) {
            return false;
        } catch (NumberParseException e) {
            return false;
        }
        return phoneNumberUtil.isValidNumber(pnNumber);
    }

    public void loadSavedRegistration() {
        String activationCode = readStoredActivationCode(formatPhoneNumber(), imei);
        if (activationCode != null) {
            registerWithCode(activationCode);
        } else {
            setState(7);
        }
    }

    /**
     * Checks whether the network check link is still served from its own host.
     * If it is not, the verification server is reported as unavailable;
     * otherwise SMS verification is requested.
     */
    public void verifyNetworkAndSendSms() {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(Messages.getString("check.network.link"));
            connection = (HttpURLConnection) url.openConnection();
            String original = url.getHost();
            String reached = connection.getURL().getHost();
            if (!original.equals(reached)) {
                setState(11);
                return;
            }
        } catch (Exception e) {
            //do absolutely nothing!!
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        String phoneNumber = formatPhoneNumber();
        Authenticator aOp = new StickerRequest();
        synchronized (lock) {
            pendingTask = aOp.start("+" + phoneNumber,
                                     imei,
                                     60000L,
                                     new ConnectListener(this, aOp));
            setState(8);
        }
    }

    /**
     * Reads the activation code stored for the given phone number and IMEI,
     * or returns null if there is none.
     */
    public String readStoredActivationCode(String phoneNumber, String imeiCode) {
        ArchiveStore ai = null;
        InputStream is = null;
        try {
            FileUtil fc = (FileUtil) ServiceLocator.create(FileUtil.class);
            // 1 = read mode
            ai = (ArchiveStore) fc.open(getStorageKey() + "reg.bin", 1);
            if (!ai.exists()) {
                return null;
            }
            is = ai.openInputStream();
            String entryLine = StreamUtils.readLine(is);
            Vector fields = StringUtils.split(entryLine, ':');
            if (fields.size() == 3) {
                String storedPhoneNumber = new String(Base642.decode((String) fields.elementAt(0)), "utf-8");
                String storedIMEI = new String(Base642.decode((String) fields.elementAt(1)), "utf-8");
                String storedCode = (String) fields.elementAt(2);
                if (phoneNumber.equals(storedPhoneNumber) && imeiCode.equals(storedIMEI)) {
                    if (storedCode.length() > 0) {
                        return storedCode;
                    }
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(is);
            if (ai != null) {
                try {
                    ai.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Saves the activation code for the given phone number and IMEI.
     */
    public void saveActivationCode(String phoneNumber, String imeiCode, String recvCode) {
        OutputStream os = null;
        ArchiveStore ai = null;
        try {
            String keyName = getStorageKey();
            StorageLocator fc = FileCacheLocator.getFileCache();
            fc.makeDirectories(keyName);
            FileUtil fileUtil = (FileUtil) ServiceLocator.create(FileUtil.class);
            // 2 = write mode
            ai = (ArchiveStore) fileUtil.open(getStorageKey() + "reg.bin", 2);
            os = ai.openOutputStream();
            byte[] phBytes = Base642.encode(phoneNumber.getBytes("utf-8")).getBytes("utf-8");
            byte[] imeiBytes = Base642.encode(imeiCode.getBytes("utf-8")).getBytes("utf-8");
            byte[] codeBytes = recvCode.getBytes("utf-8");
            os.write(phBytes);
            os.write(':');
            os.write(imeiBytes);
            os.write(':');
            os.write(codeBytes);
        } catch (Exception e) {
        } finally {
            StreamUtils.closeQuietly(os);
            if (ai != null) {
                try {
                    ai.close();
                } catch (IOException e) {
                }
            }
        }
    }

    public String getStorageKey() {
        StorageLocator keyGen = FileCacheLocator.getFileCache();
        return keyGen.getRootDir() + keyGen.getSeparator() + Messages.getString("application_name") + keyGen.getSeparator();
    }

    /**
     * Checks the entered activation code against the stored digest and,
     * if it matches, registers with the server.
     */
    public void getHomeRoute2() {
        synchronized (lock) {
            if (state == 13 ||
                state == 15 ||
                state == 14 ||
                state == 16 ||
                state == 9 ||
                state == 10 ||
                state == 11) {
                return;
            }
            try {
                if (storedActivationCode.length() > 0) {
                    // stored value is "algorithm:digest:server code"
                    Vector fields = StringUtils.split(storedActivationCode, ':');
                    String code = activationCode.toLowerCase().trim();
                    String sha1code = StringUtils.toHex(MessageDigest.getInstance((String) fields.elementAt(0)).digest(code.getBytes("utf-8")));
                    if (sha1code.compareToIgnoreCase(((String) fields.elementAt(1)).trim()) == 0) {
                        serverActivationCode = (String) fields.elementAt(2);
                        cancel();
                        registerWithActivation(code, serverActivationCode);
                    }
                }
            } catch (Exception e) {
                Log2.error("Failed to validate activation code", e);
            }
        }
    }

    private void registerWithCode(final String activationCode) {
        synchronized (lock) {
            final RequestFactory factory = new SubscriptionServiceFactory();
            final String phoneNumber = formatPhoneNumber();
            pendingTask = factory.createRequest(phoneNumber,
                                                 this.imei,
                                                 activationCode,
                                                 120000L,
                                                 new SubscriptionLoader(this, factory, phoneNumber),
                                                 mobileCountryCode, mobileNetworkCode);
            setState(13);
        }
    }


    final void registerWithActivation(final String userCode, final String activationCode) {
        synchronized (lock) {
            final RequestFactory factory = new SubscriptionServiceFactory();
            final String phoneNumber = formatPhoneNumber();
            pendingTask = factory.createRequest(phoneNumber,
                    this.imei,
                    activationCode,
                    userCode,
                    120000L,
                    new SubscriptionLoaderWithRetry(this, factory, phoneNumber),
                    mobileCountryCode,
                    mobileNetworkCode    );
            setState(13);
        }
    }

    private ApplicationControl getAppController() {
        try {
            return (ApplicationControl) ServiceLocator.create(ApplicationControl.class);
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
            throw new Error("IApplication not registered in container.");
        } catch (InstantiationException ex) {
            ex.printStackTrace();
            throw new Error("IApplication not registered in container.");
        }
    }

    private void reportStateChange(int state) {
        String event;
        switch (state) {
            case 0:
                event = "Start";
                break;
            case 1:
                event = "Error No Data Service";
                break;
            case 6:
                event = "Require SMS Verification";
                break;
            case 7:
                event = "Confirm Phone Number";
                break;
            case 8:
                event = "Requesting SMS Verification";
                break;
            case 9:
                event = "Error SMS Verification";
                break;
            case 10:
                event = "Error SMS verification: Failed to Send";
                break;
            case 11:
                event = "Error SMS verification: Server Unavailable";
                break;
            case 12:
                event = "Manual Activation Code Required";
                break;
            case 13:
                event = "Registering Account";
                break;
            case 14:
                event = "Timeout Registering Account";
                break;
            case 15:
                event = "Error Registering Account";
                break;
            case 16:
                event = "Register Success";
                break;
            default:
                event = "Invalid State";
        }
        try {
            ((AnalyticsTracker) ServiceLocator.create(AnalyticsTracker.class)).trackEvent("Orchard Setup Model", "State Changed", event, null);
        } catch (InstantiationException e) {
        } catch (IllegalAccessException e) {
        }
    }
}
