/*
 * Holds one numeric value for a display component, reads it from a DOOCS or EPICS channel, and
 * writes values the user enters back to that channel. A monitor started on the current EqAdr
 * delivers data to MyEqCallback, which decodes the element at the DOOCS index and passes changed
 * values on through fireNewVal. Values set as the "value" parameter go the other way, through
 * range checks to _JDoocsWriter. Run mode, dead time, design mode and input-field mode decide
 * whether the monitor runs. oldSValue and oldDValue are shared by the read and write paths so that
 * a value just read is not written back.
 */
package DalsaBex.dcpeers.dcpedatacons;

import JalveZo.DOOCSParameter;
import JalveZo.ShowException;

import DalsaBex.dcutil.DCAlgUtil;
import DalsaBex.dial.DalsaBex_2;

import editor.jddd;

import java.awt.Component;
import java.util.List;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqCallback;
import ttf.doocs.clnt.EqData;

//===================================================================================================
public class DCPE_DataCon_DataHolder_Number_JDoocs extends ADCPE_DataCon_DataHolder_Number {
    /**
     * Put into write-failure messages to name where the failure came from.
     */
    private static final String THISCLASSNAME = DCPE_DataCon_DataHolder_Number_JDoocs.class.getSimpleName();
    
    // -------------------------------
    // Type of data we handle/retrieve
    private volatile _E_JDoocsReader dataType = _E_JDoocsReader.DTUnknown;    
    // -------------------------------
    // for getting data from JDOOCS
    private volatile EqAdr adrData = null;    
    /**
     * Handle returned by get_monitor and passed to clear_monitor; 0 means no monitor has been
     * started yet.
     */
    private volatile int adrDataId = 0;    
    /**
     * One EqCall serves the monitor, the one-shot reads in retrieveData and the protocol query.
     */
    private final EqCall eq = new EqCall();
    private final EqData ed = new EqData();
    /**
     * Receives both monitor results and one-shot reads; retrieveData re-initialises this same
     * object before each read.
     */
    private final EqData data = new EqData();
    private final MyEqCallback eqCallBack = new MyEqCallback();
    // ------------------------------- 
    // Last values read or written
    private volatile String oldSValue = null;
    /**
     * Starts as NaN, and NaN never equals any double, so the first write is never skipped as a
     * repeat.
     */
    private volatile double oldDValue = Double.NaN;  
    // -------------------------------
    // Special items
    private volatile boolean isInputField = false;
    /**
     * Shown instead of channel data while the holder is in input-field mode.
     */
    private volatile double startValue = 0;    
    // ###################################################################

    public DCPE_DataCon_DataHolder_Number_JDoocs() {
    }
    
    private _E_JDoocsReader getDataType() {
        return dataType;
    }
    private void setDataType(_E_JDoocsReader dataType) {
        this.dataType = dataType;
    }
    
    // JDOOCS specific
    private EqAdr getAdrData() {
        return adrData;
    }
    private void setAdrData(EqAdr newAdrData) {
        this.adrData = newAdrData;
    }
    private EqCall getEq(){
        return eq;
    }
    private EqData getEd() {
        return ed;
    }
    private EqData getData() {
        return data;
    }
    private MyEqCallback getEqCallBack() {
        return eqCallBack;
    }
    // ###################################################################
    // -------------------------------------------------------------------
    // Handling of the monitors for getting the Data.

    private void stopMonitors() {
        EqAdr adrData = getAdrData();
        // Clears by the stored id only while an address is set; adrDataId itself keeps its value.
        if (adrData != null) {
            getEq().clear_monitor(adrDataId);
        }
    }
    private void startMonitors() {
        EqAdr adrData = getAdrData();
        // An invalid address (null) or input-field mode means no monitor is started.
        if (adrData==null || isInputField()) {
            return;                   
        }
        float updateTime = getUpdateTime();
        EqData data = getData();
        if (updateTime==0) {
            data.init();
        }
        // call mode 1 without update time, 3 with a periodic update time
        int eqCallMode = updateTime==0 ? 1 : 3;
        // Clears any earlier monitor first so that a restart leaves only one monitor feeding the
        // callback.
        if (adrDataId!=0){
            getEq().clear_monitor(adrDataId);
        }
        // Keeps the new handle so that stopMonitors and the next restart can clear this monitor.
        adrDataId = getEq().get_monitor(adrData, getEd(), data, eqCallMode, updateTime, getEqCallBack(), null);       
    }
    // for convenience only
    private void initLimitsFromServer() { 
        // Queries option 1 of the address and compares it case-insensitively; any other protocol
        // leaves the limits unchanged.
        if (isProtocol("EPICS")) {
            initLimitsFromServerEpics();
        } else if(isProtocol("DOOCS")) {
            initLimitsFromServerDoocs();
        }
    }
    private void initLimitsFromServerEpics() {
        // Each limit is fired only if its own read of the .LOPR or .HOPR field returns error code
        // 0, so one failed read does not block the other.
        if(retrieveData(getFullDoocsAddress()+".LOPR")) {
            fireNewMin(getData().get_float());
        }
        if(retrieveData(getFullDoocsAddress()+".HOPR")) {
            fireNewMax(getData().get_float());
        }
    }    
    private void initLimitsFromServerDoocs() {
        // For DOOCS both limits come from one read of .EGU: element 1 becomes the minimum and
        // element 2 the maximum.
        if(retrieveData(getFullDoocsAddress()+".EGU")) {
            fireNewMin(getData().get_float(1));
            fireNewMax(getData().get_float(2));
        }        
    }    
    private boolean isProtocol(String protocolName) {
        return( getEq().get_option(new EqAdr(getFullDoocsAddress()), 1).equalsIgnoreCase(protocolName));
    }
    
    /**
     * Synchronous read into the shared data object; callers read the result from getData() only
     * after this returns true, meaning error code 0.
     */
    private boolean retrieveData(String fullDoocsAddressQualified) {
        EqData data = getData();
        data.init();
        getEq().get(new EqAdr(fullDoocsAddressQualified), getEd(), data);
        return data.error()==0;
    }
    // ###################################################################
    //
    // ###################################################################
    // Callback receiving the monitored data.
    private class MyEqCallback implements EqCallback { 

        @Override
        public void dataCallback(EqData dataOut, Object userData) {
            // Catches every exception and prints it, so a failure while handling one update ends
            // that update instead of leaving the callback.
            try {
                dataCallback_guarded(dataOut);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
         
        private void dataCallback_guarded(EqData dataOut) {
            // In design mode incoming data is ignored completely.
            if (isDesignMode()) {
                return;
            }
            String errorMessage = retrieveErrorMessage(dataOut);
            // Fired on every update; a good update gives null here, which clears a message left by
            // an earlier error.
            fireNewErrorMessage(errorMessage);
            
            if (dataOK(dataOut)) {
                try {
                    fireNewValIfDifferent(retrieveValue(dataOut));                
                } catch (IllegalStateException ex) {
                    // An IllegalStateException while decoding schedules a reconnect only for
                    // event-driven monitors (update time 0); periodic monitors keep their
                    // schedule.
                    if (getUpdateTime()==0) {
                        createReconnectLaterThread().start();
                    }
                    System.out.print(ex.getMessage());
                }
            } else {
                // Error updates go to the permission check, which also re-arms its dialog when the
                // error is of another kind.
                handleNoPermission(errorMessage);            
            }
        }
        
        private void fireNewValIfDifferent(double dbl) {             
            // The holder's own "#hasEqualValue" check decides; an equal value fires nothing and
            // leaves oldSValue and oldDValue untouched.
            if (equalsWithinPrecsion(dbl)) {
                return;                
            }
            // Remember the displayed value as text, so that setValViaJDoocsConnection(String) does
            // not write the same value back, and as number, so that a write of the value that was
            // replaced by this one is sent again.
            oldSValue = "" + dbl;
            oldDValue = dbl;
            fireNewVal(dbl);
        }

        boolean equalsWithinPrecsion(double dbl) {
            return getDCPropertyValueEqualsWithinPrecision(dbl);
        }
        
        private boolean dataOK(EqData dataOut) {
            return dataOut.error() == 0 ;
        }

        private String retrieveErrorMessage(EqData dataOut) {
            return dataOK(dataOut) ? null : dataOut.get_string_arg(); 
        }      
        
        private double retrieveValue(EqData dataOut) {
            // The reader type is taken from the first received data and cached;
            // setFullDoocsAddress sets it back to DTUnknown so a new channel is examined again.
            if (getDataType()==_E_JDoocsReader.DTUnknown) {
                setDataType(_E_JDoocsReader.retrieve(dataOut.type()));
            }
            return getDataType().get(dataOut, getDoocsIndex() ); // Get only the element at the DOOCS index
        }
        /**
         * 10000 ms, so the reconnect comes 10 seconds after the error.
         */
        private static final int RECONNECTION_TIME_AFTER_ERROR = 10000; // in milliseconds     
        private Thread createReconnectLaterThread() {
            return new Thread() {
                @Override
                public void run() {
                    try {
                        // reconnect runs after the sleep, and also if the sleep is interrupted.
                        Thread.sleep(RECONNECTION_TIME_AFTER_ERROR);
                        reconnect();
                    } catch (InterruptedException ex) {
                        reconnect();
                    }
                }
            };            
        }
    }      
    // ###################################################################
    // ###################################################################
    // ###################################################################
    
    // Overridden methods
    @Override
    public void reconnect() {
        // Restarts only a running, event-driven monitor: switching run mode off and on again goes
        // through stopMonitors and then the listen path.
        if (isRunMode() && getUpdateTime()==0) {
            setRunMode(false);
            setRunMode(true);
        }
    }

    @Override
    public void setRunMode(boolean bRun) { 
        // A repeated call with the same state does nothing, so monitors are not restarted
        // needlessly.
        if (bRun == isRunMode()) {
            return;
        }
        // The superclass state is updated before the monitors are switched.
        super.setRunMode(bRun);
        if (bRun) {
            switchToListenMode_Conditionally();
        } else {
            switchToNotListenMode_Unconditionally();
        }
    }
    @Override
    public void setDeadTime(boolean bDeadTime) {
        if (bDeadTime == isDeadTime()) {
            return;
        }
        super.setDeadTime(bDeadTime);
        if (bDeadTime) {
            switchToNotListenMode_Unconditionally();
        } else {
            switchToListenMode_Conditionally();
        }
    }
    private void switchToListenMode_Conditionally() {
        // During dead time or in design mode nothing starts; the monitor starts later when dead
        // time ends through setDeadTime(false).
        if (isDeadTime() || isDesignMode()) {
            return;
        }
        // Limits are read once each time listening starts, before the monitor is started.
        if (isLimitsFromServer()) {
            initLimitsFromServer();
        }
        startMonitors();
    }
    private void switchToNotListenMode_Unconditionally() {
        stopMonitors();
    } 
    @Override
    public void setFullDoocsAddress(String newFullAdress) {
        // A null address is ignored and the current address stays.
        if (newFullAdress==null) {
            return;
        }
        String oldFullAddress = getFullDoocsAddress();        
        // An address that begins with the current one changes nothing: with current "a/b/c/d", the
        // new "a/b/c/d1" is ignored, while "a/b/x/d" replaces it.
        if (oldFullAddress==null || !newFullAdress.startsWith(oldFullAddress)) {
            super.setFullDoocsAddress(newFullAdress);
            setDataType(_E_JDoocsReader.DTUnknown);
            // Must run before setAdrData, because stopMonitors only clears while the old address
            // is still set.
            stopMonitors();
            // An invalid address gives null, which blocks monitoring and makes writes report "Addr
            // Invalid".
            setAdrData(EqAdr.isValidAdr(newFullAdress) ? new EqAdr(newFullAdress) : null);
            if (isRunMode()){
                startMonitors();
            }
        }          
    }
   
    @Override
    public void addDoocsParameter(List<DOOCSParameter> paramLst, Component cmp) {
        super.addDoocsParameter(paramLst, cmp);
        // "inputField" is always offered; "startValue" is listed only while input-field mode is
        // on.
        paramLst.add( new DOOCSParameter("inputField", jddd.ParameterTypes.BOOLEAN, jddd.Levels.NORMAL) );
        if (isInputField()) {
            paramLst.add( new DOOCSParameter("startValue", jddd.ParameterTypes.STRING, jddd.Levels.NORMAL) );
        }
    }
    @Override
    public Object getDOOCSParameter(String parameter, Component dc, Object... ofArray) {
        // Names are matched case-insensitively; anything unknown goes to the superclass.
        if ("inputField".equalsIgnoreCase(parameter)) {
            return isInputField();
        }else if ("startValue".equalsIgnoreCase(parameter)) {
            return getStartValue();
        }else {
            return super.getDOOCSParameter(parameter, dc);
        }
    }
    @Override
    public void setDOOCSParameter(String parameter, String value, Component dc) {
        if ("value".equalsIgnoreCase(parameter)) {
            // A "value" parameter is a request to write to the channel, not only a display change.
            setValViaJDoocsConnection(value);
        }else if ("inputField".equalsIgnoreCase(parameter)) {
            setInputField(Boolean.parseBoolean(value));
        }else if ("startValue".equalsIgnoreCase(parameter)) {
            setStartValue(DCAlgUtil.toDouble(value));
        }else {
            super.setDOOCSParameter(parameter, value, dc);
        }        
    }
    // -------------------------------------------------------------------
    // Writing values via the JDOOCS connection
    private void setValViaJDoocsConnection(String sValue) {        
        // Text equal to the last shown or written text is not sent: after the callback shows 3.5,
        // oldSValue is "3.5" and setting "3.5" sends nothing.
        if (!DCAlgUtil.equals(sValue, oldSValue)) {
            setValViaJDoocsConnection(DCAlgUtil.toDouble(sValue).doubleValue());            
        }
    }
    void setValViaJDoocsConnection(double dblValue) {
        String fullDoocsAddress = getFullDoocsAddress();
        // Input-field mode never writes, and a missing or empty address is skipped without a
        // message.
        if (isInputField() || fullDoocsAddress==null || fullDoocsAddress.isEmpty()) {
            return;
        }
        EqAdr adrData = getAdrData();
        if (adrData==null) {
            fireNewTemporaryErrorMessage("Addr Invalid");
        } else {
            setValViaJDoocsConnection(dblValue, adrData);
        }
    }
    private void fireNewTemporaryErrorMessage(String errMsg) {
        fireNewErrorMessage(errMsg);
        // The message is cleared 5 seconds later on its own thread, even if that sleep is
        // interrupted, and the clearing removes whatever message is shown at that time.
        final int DELAY = 5000; // milliseconds
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(DELAY);
                } catch (InterruptedException ex) { }
                fireNewErrorMessage(null);
            }
        }).start();
    }
    private void setValViaJDoocsConnection(double dblValue, EqAdr adrData) {
        // Runs before the repeat check, so reading is held back even when the write is then
        // skipped.
        suppressReadingForADeadtime();
        String sValue = "" + dblValue;
        // oldSValue is updated before the check below, so the text form is recorded even for
        // skipped writes.
        oldSValue = sValue;  
        // A repeat of the last read or written number is skipped: with oldDValue 2.0, writing 2.0
        // returns here.
        if (oldDValue == dblValue) { // supress writing for no reason.;
            return;
        }
        // Recorded before the range check, so sending the same out-of-range value a second time
        // returns above without reporting the error again.
        oldDValue = dblValue;
        if (isOutOfRange(dblValue)) {
            fireNewErrorMessage(createOutOfRangeErrorMessage(dblValue));
        } else {
            try {
                // The value is sent as text, at the DOOCS index.
                _JDoocsWriter.sendData(adrData, sValue, getDoocsIndex());
            } catch (Exception ex) {
                fireNewErrorMessage(ex.getMessage()+" : "+THISCLASSNAME+".setValViaJDoocsConnection("+sValue+")");
            }
        }
    }      
    private boolean isOutOfRange(double dblValue) {
        // Strict comparisons keep both bounds allowed: with min 0 and max 10, 10 is sent and 10.5
        // is rejected.
        return getDCPropertyValueMin()>dblValue || getDCPropertyValueMax()<dblValue;
    }   
    private double getDCPropertyValueMin() {
        return DCAlgUtil.toDouble("" +getDCPropertyValue("min", null));
    }   
    private double getDCPropertyValueValue() {
        return DCAlgUtil.toDouble("" +getDCPropertyValue("value", null));
    }   
    private double getDCPropertyValueMax() {
        return DCAlgUtil.toDouble("" +getDCPropertyValue("max", null));
    }
    private boolean getDCPropertyValueEqualsWithinPrecision(double dbl) {
        // The number is passed as an extra argument; only a Boolean true counts as equal, and any
        // other result means the value changed.
        Object oValueEquals = getDCPropertyValue("#hasEqualValue", null, dbl);
        return oValueEquals instanceof Boolean && ((Boolean) oValueEquals).booleanValue();
    }
    private String createOutOfRangeErrorMessage(double dblValue) {
        // The prefix is "Low" when the value is below the minimum, otherwise "High".
        return (getDCPropertyValueMin()>dblValue ? "Low" : "High")+"Value : "
            +"The value "+dblValue +" is out of the allowed Range ["+getDCPropertyValue("min", null)+", "+getDCPropertyValue("max",null)+"]. "
            +"It will not be sent to \""+getFullDoocsAddress()+"\".";
    }
    /**
     * Limits the "no permission" dialog to one per run of such errors; any other error or a good
     * update re-arms it.
     */
    private volatile boolean exceptionIsShown = false;
    private void handleNoPermission(String errorMessage) {
        // Matched case-insensitively against the server's error text.
        if (errorMessage==null || !errorMessage.equalsIgnoreCase("no permission")) {
            exceptionIsShown = false;
            return;
        } else if(exceptionIsShown) {
            return;
        }
        exceptionIsShown = true;
        Component parentComponent = null;
        String title = DalsaBex_2.class.getSimpleName();
        // The message is prefixed with the local user name from the user.name system property.
        String msg = System.getProperty("user.name")+": "+errorMessage;
        new ShowException(parentComponent, title, msg);
    }
    // ###################################################################
    
    boolean isInputField() {
        return isInputField;
    }
    void setInputField(boolean isInputField) {
        // Setting the same mode again fires nothing and leaves the monitors as they are.
        if (isInputField()==isInputField) {
            return;
        }
        this.isInputField = isInputField;
        fireNewIsInputField(isInputField);
        // Leaving input-field mode resumes monitoring. Entering it stops monitoring and shows the
        // start value unless that already equals the current value.
        if (!isInputField()) {
            startMonitors();
        } else {
            stopMonitors();
            // The start value is compared with the current "value" property before it is shown.
            if (getStartValue()!=getDCPropertyValueValue()) {
                fireNewVal(getStartValue());
            }
        }
    }
    void fireNewIsInputField(boolean isInputField2) {
        fireDCPropertyChange("inputField", ""+isInputField2, null);
    }
    
    
    double getStartValue() {
        return startValue;
    }
    void setStartValue(double startValue) {
        // A new start value is shown at once only in input-field mode; otherwise it is just
        // stored.
        if (startValue==getStartValue()){
            return;
        }
        this.startValue = startValue;
        if (isInputField()) {
            fireNewVal(startValue);
        }
    }
}

//===================================================================================================
