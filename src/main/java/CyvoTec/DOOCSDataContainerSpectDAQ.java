/*
 * Fetches spectrum records for one named DAQ channel and draws them as a polyline on the plot.
 * When the global time range is defined and differs from the stored one, update() opens a
 * DAQeqData receiver for that range. Later calls poll the receiver's status, learn the first and
 * last cached event numbers, and request either the newly selected event or the record at the
 * current global time. Each reply fills dataArray (and dataArray2 when the channel data type is
 * 11), the offset/step pair dataInc and the timestamp. getYData turns these into raw, Q, amplitude
 * or phase values, which the axis scaling, painting and print methods read. The plot's selection
 * object is shared state: update reads the time range and event from it and writes back the event
 * and time it actually received.
 */
package CyvoTec;

import CyvoTec.utils.EventNumberDialog;

import daq.DAQeqData;
import daq.DAQeqResult;
import daq.DAQgetOptions;
import daq.EqDataCache;
import daq.EqDataCacheEntry;
import daq.EventUtil;
import daq.time_stamp;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.io.PrintStream;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.time_t;

/**
 * This class contains the spectrum DOOCS data abstracts.
 *
 */
public class DOOCSDataContainerSpectDAQ extends DOOCSDataContainer {

    /**
     * When true, createDataCache prints start and end markers to standard output, with the elapsed
     * milliseconds measured by System.nanoTime.
     */
    boolean debugFlag=false;
    
    //--------------------------------------------------------
    protected String daqName;
    /**
     * Experiment name passed to DAQeqData; createDataCache replaces it when the channel name
     * starts with the prefix checked there.
     */
    protected String expName = "FLASH";
    protected String dirName = "";
    // data
    int maxLength=1048576; 
    /**
     * Initial value of dataLength[1], set by the constructor before any record is read.
     */
    int defaultLength=2048;
    /**
     * Primary sample array of the last record received. It is replaced by a new array on each
     * successful read, and stays null until then.
     */
    float dataArray[];
    /**
     * Second sample array, filled only when the channel data type is 11; the Q, Amplitude and
     * Phase interpretations return 0 without it.
     */
    float dataArray2[];
    /**
     * Comment buffer filled by the spectrum getters; its 80 bytes match the comment length the
     * constructor puts in dataLength[0].
     */
    byte dataComment[]=new byte[80];
    /**
     * Length pair passed to the spectrum getters as an out-parameter: index 0 is the comment
     * length and index 1 the data length.
     */
    int dataLength[]=new int[2];
    /**
     * Offset and step of the x axis: getXData returns dataInc[0]+dataInc[1]*idx, so the defaults 0
     * and 1 make x equal the sample index.
     */
    float dataInc[]=new float[2];
    /**
     * One-element arrays used as out-parameters by the getters; print passes dataTime[0] on as the
     * record time.
     */
    int dataStatus[]=new int[1];
    time_t dataTime[]=new time_t[1];
    /**
     * Global time range, in whole seconds, that the current receiver was created for; update()
     * compares it with the selection to detect a change.
     */
    int startT=0,stopT=0;

    protected Color bgColor;
    /**
     * Degrees per radian, used to convert the atan2 result in getYData's Phase case.
     */
    public static final double RAD2DEG=57.295780; //180/3.1415927;
    
    /**
     * Receiver created by createDataCache; it is null until the first time range is known, and
     * cancel() stops it.
     */
    DAQeqData daqData;
    /**
     * actEventNo is the event of the last record received. prevEventNo is the event last applied;
     * in mode 4 update() sends no request while the selected event still equals it.
     */
    int actEventNo=0,prevEventNo=0;
    /**
     * Access mode OR-ed into each request. createDataCache sets it to 2, and update() switches it
     * to 4 once the event bounds are read, or when a reply has status value 4 set and the current
     * time lies inside the range.
     */
    int dataAccessMode;
    /**
     * Reused holder for the seconds and milliseconds of time-based requests.
     */
    time_stamp time = new time_stamp();
    /**
     * Set once the first and last event numbers of the current receiver have been read.
     */
    boolean cacheReady;

    /**
     * False until a receiver exists; until then every update() goes through the create path.
     */
    private boolean initDone=false;

    /**
     * Channel-count and channel-name helper. It is created only in createDataCache, so the
     * descriptions and print rely on a receiver having been made.
     */
    EventUtil ev_util;
    /**
     * Set after each receiver start; the first update that sees data clears it, so the global
     * received-channel counter is raised once per receiver.
     */
    private boolean startRequest=false;
    
    /**
     * The data constructor
     */
    public DOOCSDataContainerSpectDAQ(DOOCSChannel ch,String name) {
        // Only buffers, colours and default lengths are prepared here; no receiver is opened until
        // update() sees a defined time range.
        super(ch);
        channel=ch;

        daqName=name;
        color=new Color(0,0,0);
        bgColor=new Color(128,128,128,60);        
        pt = new Point();
        ea = new EqAdr(ch.doocsAdr);
        dataLength[0]=80;
        dataLength[1]=defaultLength;

        // The getters write into dataTime[0], so the slot needs an object before the first read.
        dataTime[0]=new time_t();

        dataInc[0]=0;
        dataInc[1]=1;
        errorMsg="INIT ...";

        }
    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    private void createDataCache(int startT,int stopT,String exp) {
        // The receiver is built for this single channel only.
        String channels[]=new String[1];
        channels[0]=daqName;
        String exp_path="/daq_data/flash2/LINAC";
        if(daqName.startsWith("XFEL")){
            expName="XFEL";
            exp_path="/daq_data/xfel/LINAC";
            }

        if (debugFlag)
        System.out.println("*******Start Create DAQ: "+daqName);

        // A new receiver replaces any previous one for the new [startT, stopT] range.
        daqData = new DAQeqData(channels,startT,stopT,0,null,null,expName);       
        // Reset so update() reads the event bounds of this new range before it switches to mode 4.
        cacheReady=false;
        // Treats the currently selected event as already applied. The mode-4 skip test does not
        // apply in mode 2, so the first request still goes out, and it is made by time rather than
        // by event number.
        prevEventNo=channel.plot.cyvoTecSelection.getEventActual();
        ev_util = new EventUtil();

        // Mode 2 stays in effect until the event bounds are known.
        dataAccessMode=2;

        errorMsg="DAQ: waiting for data...";
        channel.chanErrorMsg="DAQ: waiting for data...";
        
        long ns1=System.nanoTime();
        // A true return from start_receiver is reported as a problem in errorMsg; otherwise the
        // message shows the request is pending.
        if(daqData.start_receiver()){
            errorMsg="Problems with start_receiver():";
            }
        else{
            errorMsg="DAQ: requesting...";
            }

        long ns2=System.nanoTime();
        if (debugFlag)
        System.out.println("*******End Create DAQ: "+daqName+" Finished in "+(ns2-ns1)/1000000+" msec");
        // Marks the new receiver so its first delivery of data is counted once in update().
        startRequest=true;
        
        }//createDataCache
     //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
     /**
     * Read engineering units stored in a property EGU (engineering units)
     */
    public void readEGU() {
        // Only sets the description to the channel name and clears the x-axis unit text; no unit
        // is read from the archive.
        if (channel.doocsReadEGU == true) {
            String xeguText = "";
            descriptionMsg = daqName;
            channel.plot.cyvoTecAxisX.eguText = xeguText;
            }
        }// readEGU
//++++++++++++++++++++++++++++++++++++++  
private int count=0;

    /**
     * Called repeatedly by the plot. Each call either creates a receiver when none exists or the
     * range changed, or polls the existing one and, once its status is 0, fetches one record.
     * Returns true only when hasData ends true, and hasNewData mirrors that result.
     */
    @Override
    public boolean update() {
        int subCh=0;

        if (channel == null) {
            errorMsg="Internal ERROR! No channel defined";;
            return false;
        }
        if (channel.plot.doocsRunMode == false)
            return false;

        // new time range
        boolean aChange=false;

        // The range is compared after an int cast, so a change below one second is ignored: for
        // example, a minimum that moves from 100.2 to 100.7 still casts to the stored startT of
        // 100.
        if((startT!=(int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMin()) ||
           (stopT!=(int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMax())) aChange=true;
        
        // Polling path; it runs only after a receiver exists for the current range.
        if(initDone && !aChange){

        // firstRead comes from the base class, so readEGU runs once per container.
        if (firstRead) {
            readEGU();
            firstRead = false;
        }

        //-----------------------
        int status=daqData.status();
        //-----------------------
        if (status == 3) {
            errorMsg=daqData.get_reply();
            hasData=false;
            }
        else if (status == 5) {
            errorMsg=daqData.connect_status_string();
            hasData=false;
            }
        else if (status == 4) {
            errorMsg="Error: Status unknown";
            hasData=false;
            }
        else if (status == 1) {
            errorMsg="...";
            hasData=false;
           }
        else if (status == 2) {
            errorMsg="DAQ: receiving data...";
            hasData=false;
            }
       else if (status == 0) {
            // Status 0 is the only code that lets the fetch below run; it also clears the
            // channel's message.
            channel.chanErrorMsg=null;
            hasData=true;
            }
       else if (status == 6) {
            errorMsg="Error: "+daqData.connect_status_string();
            hasData=false;
      }
       else{
            // Any status code not listed above is treated as no data.
            hasData=false;
           }
        
        if(hasData)
        {//-----------------------------
        // An open event dialog is refreshed on every poll that has data.
        if(channel.plot.evtPanel.isVisible()){
            ((EventNumberDialog)channel.plot.evtPanel).updateData();
        }

        // Counted once per receiver, because startRequest is cleared here.
        if(startRequest){
            startRequest=false;
            CyvoTecSelection.incGlobalDaqChannelsReceived();
        }

        // Event bounds are read once per receiver and not while the status is 2. A false return
        // from get_monitor(ev_num,0) lets the code take the first event from index 0 and the last
        // from index 1.
        if (!cacheReady){
        if(status != 2) {
                int ev_num[]=new int[2];
                boolean hasNoCache = daqData.get_monitor(ev_num,0);
                if (!hasNoCache){
                    channel.plot.cyvoTecSelection.setEventFirst(ev_num[0]);
                    daqData.get_monitor(ev_num,1);
                    channel.plot.cyvoTecSelection.setEventLast(ev_num[0]);
                    cacheReady = true;
                    dataAccessMode=4;
                    // With no event selected, the midpoint is chosen: for example, first 1000 and
                    // last 2000 select event 1500.
                    if(channel.plot.cyvoTecSelection.getEventActual()== 0)
                        channel.plot.cyvoTecSelection.setEventActual( 
                        (channel.plot.cyvoTecSelection.getEventFirst()
                            +channel.plot.cyvoTecSelection.getEventLast())/2);
                }
            }
       }

        // In mode 4, when the selected event is the one already shown and an array exists, no
        // request is sent, and the previous array and message are kept.
        if ((dataAccessMode == 4) &&
            (prevEventNo != 0) &&
             channel.plot.cyvoTecSelection.getEventActual() == prevEventNo &&
             dataArray != null) {
            // waiting for new data
            channel.chanErrorMsg=errorMsg;
            hasNewData = hasData;
            return hasData;
        }
        DAQgetOptions opt=new DAQgetOptions();
        
        int optionFlags;
        int evt=channel.plot.cyvoTecSelection.getEventActual();
        // A newly selected non-zero event is requested by number with flag 1024. Otherwise the
        // record at the current global time is requested with flag 512.
        if (evt!= 0 && evt!=prevEventNo){
            optionFlags=1024;
            opt.set_evnum(evt);
        } else {
            optionFlags=512;
        double timeNow=channel.plot.cyvoTecSelection.getGlobalTimeActual();
        double timeFloor=Math.floor(timeNow);
        // The time is split into whole seconds and milliseconds: 1234.567 gives set_time(1234,
        // 567).
        time.set_time((int)timeFloor,(int)((timeNow-timeFloor)*1000));
        opt.set_time(time);
        }

        // The request combines the current access mode with the event or time flag.
        opt.access=dataAccessMode|optionFlags;

        DAQeqResult out=null;
        // subch is reassigned for each data type below; in type 1015 it caps the requested
        // subchannel.
        int subch=1;
        int devtype=0;

        opt.set_channel(daqName);
        out=daqData.get_monitor(opt);
        
        // Status bit value 1 clear, or no record, counts as failure; bit 0x400 selects the "not
        // found" message.
        if (((out.status & 1) == 0) || (out.rec == null)){
            hasData=false;
            if ((out.status & 0x400) != 0)
                errorMsg="DAQ: not found ";
            else if (out.rec == null)
                errorMsg="DAQ: no record ";
            else
                errorMsg="DAQ: other error ";
            }
        else if( out.rec.size() > 0) {
                errorMsg="";
                // Only the first entry of the reply is used.
                EqDataCacheEntry cacheEntry=(EqDataCacheEntry)out.rec.entry.get(0);
                data=cacheEntry.data.data;
                chDataType=cacheEntry.data.dtype;
                devtype=cacheEntry.data.devtype;

                data.error();  // reload the data
                int len=data.array_length();

                if(len>maxLength)
                    len=maxLength;

            try {
                // The received event number is published to the selection, whether or not it is
                // the one requested.
                actEventNo=out.rec.event_number;
                channel.plot.cyvoTecSelection.setGlobalActualEvent(actEventNo);
                String evtTime=out.rec.get_time_string();
                 String comm="No comment";
                 switch(data.type()) {
                    // Type 103 holds a single value with a comment, so dataArray gets one element,
                    // taken from get_float(1).
                    case 103: {
                        subch=1;
                        comm=data.get_string_arg(0);
                        dataComment=comm.getBytes();
                        dataLength[0]=comm.length();
                        dataLength[1]=1;
                        dataInc[0]=1; // hardcoded!!!
                        dataInc[0]=1; // hardcoded!!!
                        dataStatus[0]=data.error();
                        long tm=data.get_time(0)/1000;
                        dataTime[0]=new time_t((int)tm);
                        dataArray = new float[1];
                        dataArray[0] = data.get_float(1);
                        break;
                        }

                    // The first array is read from subchannel 0 with length array_length(0). For
                    // data type 11 a second array is read from subchannel 1 into dataArray2.
                    case 1013: {
                        subch = ev_util.get_channel_number(chDataType, data)-1;
                        subch=0;
                        int arrayLen = data.array_length(0);
                        dataArray = new float[arrayLen];
                        int code=data.get_ts_spectrum(dataComment,dataLength,
                        dataInc,dataStatus,dataTime,dataArray,subch);
                        comm=new String(dataComment).trim();

                        if( chDataType == 11) {
                           arrayLen = data.array_length(1);
                           dataArray2 = new float[arrayLen];
                           code=data.get_ts_spectrum(dataComment,dataLength,
                           dataInc,dataStatus,dataTime,dataArray2,1);
                        }
                        break;
                   }
                    // The channel interpretation chooses the subchannel: Phase, Q and Chan1 use 1,
                    // ChanN uses N, and anything else uses 0.
                    case 1015: {
                        subch = ev_util.get_channel_number(chDataType, data)-1;
                        switch(channel.interpretation) {
                            case Phase:
                            case Q:
                            case Chan1:{
                                subCh=1;
                                break;
                                }
                            case Chan2:{
                                subCh=2;
                                break;
                                }

                            case Chan3:
                                subCh=3;
                                break;
                            case Chan4:
                                subCh=4;
                                break;
                            case Chan5:
                                subCh=5;
                                break;
                            case Chan6:
                                subCh=6;
                                break;
                            case Chan7:
                                subCh=7;
                                break;
                            case Chan8:
                                subCh=8;
                                break;
                            case Chan9:
                                subCh=9;
                                break;
                        default : {
                                subCh=0;
                            }
                        }// switch
                        // subch is the helper's channel count minus one, so the request is clamped
                        // to it: for example, a count of 3 gives 2, and Chan5 then reads
                        // subchannel 2.
                        if(subCh>subch)
                            subCh=subch;
                        int arrayLen = data.array_length(0);
                        dataArray = new float[arrayLen];
                        // Out-parameter buffers required by get_ts_gspectrum; their contents are
                        // not used after the call.
                        int dataGroup[]=new int[2];
                        int dataMask[]=new int[2];
                        float groupInc[]=new float[2];
                        float statistics[]= new float[24];
                        int timing_params[]= new int[8];
                        int gCode=data.get_ts_gspectrum(dataComment,dataLength,
                        dataInc,dataGroup,groupInc,dataStatus,dataTime,dataMask,statistics,
                        timing_params,dataArray,subCh);
                        comm=new String(dataComment).trim();

                        // For data type 11 the second array is read from subchannel 1, regardless
                        // of the interpretation.
                        if( chDataType == 11) {
                           arrayLen = data.array_length(1);
                           dataArray2 = new float[arrayLen];
                           gCode=data.get_ts_gspectrum(dataComment,dataLength,
                           dataInc,dataGroup,groupInc,dataStatus,dataTime,dataMask,statistics,
                           timing_params,dataArray2,1);
                        }
                        break;
                     }
                    // An unknown type sets only the message, and dataArray keeps its previous
                    // contents.
                    default: {
                        errorMsg="Unknown data type="+data.type();
                        break;
                        }
                }// switch
            // The description names the channel, the interpretation and the record time string.
            switch(channel.interpretation) {
                case Amplitude:
                    descriptionMsg=daqName+" Ampl; T="+evtTime;
                    break;
                case Phase: {
                    descriptionMsg=daqName+" Phase; T="+evtTime;
                    break;}
                case Q: {
                    descriptionMsg=daqName+" "+ev_util.get_chan_name(chDataType, 1)
                            +" T="+evtTime;
                    break;}
                case Chan1:
                    descriptionMsg=daqName+" Chan 1; T="+evtTime;
                    break;
                case Chan2:
                    descriptionMsg=daqName+" Chan 2; T="+evtTime;
                    break;
                case Chan3:
                    descriptionMsg=daqName+" Chan 3; T="+evtTime;
                    break;
                case Chan4:
                    descriptionMsg=daqName+" Chan 4; T="+evtTime;
                    break;
                case Chan5:
                    descriptionMsg=daqName+" Chan 5; T="+evtTime;
                    break;
                case Chan6:
                    descriptionMsg=daqName+" Chan 6; T="+evtTime;
                    break;
                case Chan7:
                    descriptionMsg=daqName+" Chan 7; T="+evtTime;
                    break;
                case Chan8:
                    descriptionMsg=daqName+" Chan 8; T="+evtTime;
                    break;
                case Chan9:
                    descriptionMsg=daqName+" Chan 9; T="+evtTime;
                    break;
                default : {  
                    descriptionMsg=daqName+" "+ev_util.get_chan_name(chDataType, 0)
                            +" T="+evtTime;
                    }
            }
            
            // Only on a new event, and only in mode 4, do the selection's time and event follow
            // the record, so the time and event controls track what was received. The time is
            // timeup plus timelow divided by the library's scale constant.
            if (actEventNo!=prevEventNo){
                prevEventNo=actEventNo;
                if(dataAccessMode==4){
                    channel.plot.cyvoTecSelection.setGlobalTimeActual(
                         out.rec.get_time().timeup+
                    out.rec.get_time().timelow/EqDataCache.DAQ_DATA_TIME_LOW_SCALE);
                    channel.plot.cyvoTecSelection.setEventActual(
                        actEventNo);
                }
            }
 
          } catch(Exception e) {
                // An exception only replaces the message; hasData is still set true below.
                errorMsg="Read error= "+e.toString();
                }
// ++++++++++++++++++++++++++++          

            hasData = true;
            // A repaint is scheduled for every record that has entries, even when reading it
            // threw.
            channel.plot.scheduleRepaint();
            
            // When status value 4 is set and the comment length is positive, mode 4 is entered
            // only if the current time lies within [Tmin, Tmax].
            if (((out.status & 4) !=0) &&
                (out.rec != null) && (dataLength[0]>0)){
                double Tmin=channel.plot.cyvoTecSelection.getGlobalTimeRangeMin();
                double Tmax=channel.plot.cyvoTecSelection.getGlobalTimeRangeMax();
                double T=channel.plot.cyvoTecSelection.getGlobalTimeActual();
                if(T<=Tmax && T>=Tmin){
                    dataAccessMode=4;
                    }
                hasData = true;
            }
        } else{
                // A reply that is valid but has no entries clears hasData.
                hasData = false;
                errorMsg="No DAQ data";
        }
       //-----------------------
        }
       //-----------------------
       channel.chanErrorMsg=errorMsg;        
       hasNewData = hasData;
       return hasData;
        } // just init
      else if(channel.plot.cyvoTecSelection.isGlobalTimeRangeDefined()){
              // Create path: taken when no receiver exists yet or the range changed. startT and
              // stopT are stored before createDataCache, so the next call sees no change and
              // polls.
              startT=(int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMin();
              stopT=(int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMax();
              // count is raised around createDataCache, and any value above 1 is printed to
              // standard error.
              count++;
              if(count>1)
                  System.err.println("Counter = "+count);
              createDataCache(startT,stopT,"linac");
              count--;
              initDone=true;
    //------------------------------------------
      } else{
              errorMsg="No time range selected";
              }//else
      // The create and no-range paths always report no data for the current call.
      hasData = false;
      return false;
    //------------------------------------------
  }// update

    /**
     * Scale x axis.
     */
    @Override
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {

        //-----------------------------
        if (hasData && data.error() == 0) {
            // Widens the x range to span from the offset to offset plus step times length: for
            // example, offset 0, step 0.5 and 2048 samples push autoMax up to 1024.
            if (dataInc[0] < xaxis.autoMin) {
                xaxis.autoMin = dataInc[0];
            }
            // Exceptions while computing the upper bound are ignored, and autoMax is left
            // unchanged.
            try{
            if (dataInc[1]*getDataLength() + dataInc[0] > xaxis.autoMax) {
                xaxis.autoMax = dataInc[1]*getDataLength() + dataInc[0];
            }
            } catch(Exception e) {
                }
        }
    }
    //+++++++++++++++++++++++++++++++++++++

    /**
     * Scale y axis.
     */
    @Override
    public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {

        // Only samples whose x lies within the axis's current range contribute to the y limits.
        double xMin = xaxis.actMin;
        double xMax = xaxis.actMax;
        //---------------------
        if (hasData && data.error() == 0) {
            if (0 < getDataLength()) {
                for (int i = 0; i < getDataLength(); i++) {
                    double x = dataInc[0] + dataInc[1]*i;

                    //-------------------------------------------------------
                    if (x < xMin || x > xMax) {// out of user range
                        continue;
                    } else {   // skip negative for log
                        // On a log axis, non-positive values are skipped because they have no
                        // logarithm.
                        if (yaxis.isLog && ((float) getYData(i) <= 0)) {
                            continue;
                        }

                        //-------------------------------------------------------
                        if ((float) getYData(i) > yaxis.autoMax) {
                            yaxis.autoMax = (float) getYData(i);
                        }
                        if ((float) getYData(i) < yaxis.autoMin) {
                            yaxis.autoMin = (float) getYData(i);
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the processed data diretly.
     * 
     * @return the data array
     */
    @Override
    public float[] getSelectedData() {
        // Returns the raw primary array, without applying the interpretation used by getYData.
        return dataArray;
    }
    
    //################################
    @Override
    public int getDataLength() {
        // Zero when there is no data, so every loop over samples is skipped.
        if(!hasData || dataArray==null) return 0;
        else return dataArray.length;
        }
    //#######################################
    @Override
    public double getDataInc() {
        return dataInc[1];
        }
    //#######################################
    @Override
    public double getDataOffset() {
        return dataInc[0];
        }
    /**
     * Phase of the previous index, carried between getYData calls for unwrapping. paintComponent
     * and print call from index 0 upward, which resets it and then follows it.
     */
    private double lastPhase=0;
    //#######################################
    @Override
    public double getYData(int idx){
        // An index past the end is clamped to the last sample.
        if(idx >= dataArray.length) idx =dataArray.length - 1;
        switch(channel.interpretation) {
            case Amplitude: {
                if( dataArray2 == null || dataArray2.length < 1)
                        return 0.;
                // At the last index the pair is shifted back one place, so idx+1 stays inside the
                // array.
                if( idx >= dataArray.length - 1)
                    idx--;
                double dI, dQ;
                if((idx & 1) == 1) {
                    dI = -dataArray[idx] + dataArray[idx + 1];
                    dQ = -dataArray2[idx] + dataArray2[idx + 1];
                    dI /= 2;
                    dQ /= 2;
                } else {
                    dI = dataArray[idx] - dataArray[idx + 1];
                    dQ = dataArray2[idx] - dataArray2[idx + 1];
                    dI /= 2;
                    dQ /= 2;
                }
      
                return Math.sqrt(dI*dI+dQ*dQ);
            }
            case Phase: {
                if( dataArray2 == null || dataArray2.length < 1)
                        return 0.;
                if( idx >= dataArray.length - 1)
                    idx--;
                double dI, dQ;

                if((idx & 1) == 1) {
                    dI = -dataArray[idx] + dataArray[idx + 1];
                    dQ = -dataArray2[idx] + dataArray2[idx + 1];
                    dI /= 2;
                    dQ /= 2;
                } else {
                    dI = dataArray[idx] - dataArray[idx + 1];
                    dQ = dataArray2[idx] - dataArray2[idx + 1];
                    dI /= 2;
                    dQ /= 2;
                }
      
                double phase= (Math.atan2(dQ,dI) * RAD2DEG);
                if(idx==0){
                    lastPhase=phase;
                    return phase;
                }
                else{
                    // A jump across ±180 with both sides beyond 150 degrees is shifted by 360: for
                    // example, a last phase of 170 and a new one of -175 gives 185.
                    if(phase<-150 && lastPhase>150)
                        phase=phase+360.;
                    else if(phase>150 && lastPhase<-150)
                        phase=phase-360.;
                    lastPhase=phase;
                    return phase;
                }
            }
            case Q: {
                // Q reads the second array directly. Without it the value is 0.
                if( dataArray2 == null || dataArray2.length < 1)
                        return 0.;
                return dataArray2[idx];
            }
            default: {
                // All other interpretations return the raw sample of the primary array.
                return dataArray[idx];
            }
        }

    }
    //#######################################
    @Override
    public double getXData(int idx){
        // Maps the sample index linearly to x; for example, offset 10 and step 2 put index 3 at x
        // 16.
        return dataInc[0]+dataInc[1]*idx;
        }
    //++++++++++++++++++++++++++++++++++++++
    @Override
    public boolean hasValidData() {
        // Data is valid only when the last poll had data and the record reports error 0.
        return hasData && data.error() == 0;
    }
    //#######################################
    @Override
    void cancel(){
    // Stops the receiver if one exists and clears hasData, so the next paint draws nothing.
    if (daqData != null) daqData.stop_receiver();
    hasData=false;
    lastRedraw=0;
    }

    //+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
    @Override
    void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        // The whole pass holds the plot's SyncLock.
        synchronized (channel.plot.SyncLock) {
            
            int x1 = 0, y1 = 0, x2 = 0, y2 = 0, y0=0, dx=0;
            Point2D po=new Point2D.Double();
            //------------------------------------
            Graphics2D g2d = (Graphics2D) g;
            // Shared transform from data coordinates to pixels.
            AffineTransform tr = channel.plot.doocsAdrList.transformer;
            //------------------------
            g2d.setColor(channel.lineColor);
            g2d.setStroke(channel.strokeSize);

            Rectangle clip=g.getClipBounds();
            
            //------------------------------------
            if (hasData && (data.error() == 0) &&
                (getDataLength()) > 0) {
                //---------------------------------------
                double x=dataInc[0];
                double y;
                // Baseline y0 is the pixel row of y=0, or of the axis minimum on a log axis;
                // drawDataPoint receives it with every segment.
                if (yaxis.isLog)
                    y=Math.log10(yaxis.actMin);
                else 
                    y=0;

                    po.setLocation(x,y);
                    tr.transform(po,pt);
                    y0=(int)pt.getY();
                    
                // On log axes, non-positive values are drawn at -20 decades instead of taking
                // their logarithm.
                if (xaxis.isLog){
                    if(x<=0) x=-20;
                    else x=Math.log10(x);
                }
                y=getYData(0);
                if (yaxis.isLog){
                    if(y<=0) y=-20;
                    else y=Math.log10(y);
                }
                // pt_s is reused for every sample, and the transform writes each result into pt.
                pt_s=new Point2D.Double();
                pt_s.setLocation(x,y);
                tr.transform(pt_s,pt);
                
                x1=(int)pt.getX();
                y1=(int)pt.getY();
                //---------------------------------------
                for (int i=1;i<getDataLength();i++) {
                    x=dataInc[0] + dataInc[1]*i;
                    if (xaxis.isLog){
                        if(x<=0) x=-20;
                        else x=Math.log10(x);
                        }
                    y=getYData(i);
                    if (yaxis.isLog){
                        if(y<=0) y=-20;
                        else y=Math.log10(y);
                        }

                    pt_s.setLocation(x,y);
                    tr.transform(pt_s,pt);
                    
                    x2=(int)pt.getX();
                    y2=(int)pt.getY();

                    // Segments lying wholly left or right of the clip are skipped, but their end
                    // point is still carried on as the next start.
                    if ((x1 < clip.x) && (x2 < clip.x)){
                        x1=x2;
                        y1=y2;
                        continue;
                        }
        
                    else if ((x1 > (clip.x + clip.width))
                                && (x2 > (clip.x + clip.width))){
                        x1=x2;
                        y1=y2;
                        continue;
                        }
                    drawDataPoint(g2d,x1, y1, x2, y2, y0, false, false, false);

                    // dx keeps the last pixel step, so the final segment drawn after the loop
                    // extends the last sample by one step.
                    dx=x2-x1;
                    x1=x2;
                    y1=y2;

                } //for
                    drawDataPoint(g2d,x1, y1, x2+dx, y2, y0, false, false, false);

            }   //hasData
        }
    }
    //############################################################
    @Override
    public void print(PrintStream stream) {
        // The printed values are the interpreted ones (amplitude, phase, Q or raw), not the raw
        // primary array.
        float[] fp = new float[getDataLength() ];
        for (int i=0; i<getDataLength(); i++){
                fp[i] = (float)getYData(i);
            }
        String tmp;
        switch(channel.interpretation) {
            case Amplitude: {
                tmp=daqName+" Ampl";
                break;
                 }
            case Phase: {
                tmp=daqName+" Phase";
                break;
                 }
            case Q: { 
                tmp=daqName+" "+ev_util.get_chan_name(chDataType, 1);
                break;
                 }
            default : { 
                tmp=daqName+" "+ev_util.get_chan_name(chDataType, 0);
             }
        } // switch   
        // The name, time, offset, step and values are passed to data.set, and data is then saved
        // to the stream under the channel address.
        data.set(tmp, dataTime[0], dataInc[0], dataInc[1],0, fp, fp.length);
        data.saveToStream(stream, channel.doocsAdr);
    } // print
} // class
