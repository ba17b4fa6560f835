package CyvoTec;

import daq.DAQeqData;
import daq.DAQeqResult;
import daq.DAQgetOptions;
import daq.EqDataCache;
import daq.EqDataCacheEntry;
import daq.EventUtil;
import daq.time_stamp;

import java.awt.Color;
import java.awt.Point;
import java.util.Date;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.time_t;

public class DOOCSDataContainerHistDAQ extends DOOCSDataContainerHist {

	protected String daqName;
	protected String expName = "FLASH";
	protected String dirName = "";

	// Upper limit for the number of data points taken from one DAQ entry
	int maxLength = 1024*1024;

	float[] dataArray;
// TODO: for strings, implement character buffer?
	byte[] dataComment = new byte[80];

	int startT = 0;
	int stopT = 0;
	
	DAQeqData daqData;

	// For message to show actual event number only if it changed
	int actEventNo = 0;
	int prevEventNo = 0;
	int dataAccessMode;
	time_stamp time = new time_stamp();

	boolean cacheReady;

	EventUtil ev_util;    	

	public DOOCSDataContainerHistDAQ(DOOCSChannel ch, String name) {
		super(ch);
		channel = ch;
		daqName = name;

		// Default status bar colors
		// Color of bar frame
		color = new Color(000, 000, 000);
		// Color of filling
		bgColor = new Color(128, 128, 128, 60);

		// Some attributes
		pt = new Point();
		ea = new EqAdr(ch.doocsAdr);
		
		dataArray = new float[defaultLength];
		dataTime[0] = new time_t();
		
		Date dt = new Date();
		if (channel.plot.cyvoTecSelection.isGlobalTimeRangeDefined()) {
			startT = (int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMin();
			stopT = (int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMax();
		}
		// A missing or zero bound falls back to a five-minute window ending 15 minutes ago, e.g.
		// now=100000 s gives 98800..99100, and publishes it as the global range.
		if (startT == 0 || stopT == 0) {
			// Previous time range not defined properly
			startT = (int)(dt.getTime() / 1000) - 20 * 60;
			stopT = (int)(dt.getTime() / 1000) - 15 * 60;
			// Define a global range, relative to actual time
			channel.plot.cyvoTecSelection.setGlobalTimeRange(startT, stopT);
		}

		createDataCache(startT, stopT, "linac");

	}

	private void createDataCache(int startT, int stopT, String exp) {
		// TODO: for multydimensional, implement multiple DAQ channels - number of chans matching number of dimension
		String[] chans = new String[]{daqName};
		String daqDataPath = "/daq_data/flash2/LINAC";
		daqData = new DAQeqData(chans, startT, stopT, exp, daqDataPath, expName);
		cacheReady = false;
		// Taking the current event as the baseline means an unchanged selection counts as already
		// shown.
		prevEventNo = channel.plot.cyvoTecSelection.getEventActual();

		// Create helper object for event utility
		ev_util = new EventUtil();

		// Default access mode until the cache is ready
		dataAccessMode = 2;

		channel.chanErrorMsg = errorMsg = "DAQ: waiting for data...";
	}

	public void readEGU() {
		if (channel.doocsReadEGU) {
			String xeguText = "";
			descriptionMsg = daqName;
			channel.plot.cyvoTecAxisX.eguText = xeguText;
		}
	}

	@Override
	public boolean update() {
		if (channel == null) {
			errorMsg = "Internal ERROR! No channel defined";
			return false;
		}
		if (channel.plot.doocsRunMode == false) {
			return false;
		}
		
		// A changed global range rebuilds the cache, which resets cacheReady and drops back to
		// access mode 2 until the event bounds are read again.
		if (startT != (int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMin() ||
			stopT != (int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMax()) {
			// Time range has changed, need to re-create data cache
			startT = (int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMin();
			stopT = (int)channel.plot.cyvoTecSelection.getGlobalTimeRangeMax();
			createDataCache(startT, stopT, "linac");
			daqData.start_receiver();
		}

		if (firstRead) {
			readEGU();
			// Disable "firstRead" flag
			firstRead = false;

			// The constructor's cache is started on the first update; a true return is treated as
			// a problem.
			if (daqData.start_receiver()) {
				// Create error message
				errorMsg = "Problems with start_receiver():";
			}
			
		}
		int status = daqData.status();
		// Only status 0 and 2 let the read below proceed; every other code clears hasData.
		if (status == 3) {
			errorMsg = daqData.get_reply();
			hasData = false;			
		} else if (status == 5) {
			errorMsg = daqData.connect_status_string();
			hasData = false;			
		} else if (status == 4) {
			errorMsg = "Error: Status unknown";
			hasData = false;			
		} else if (status == 1) {
			errorMsg = "...";
			hasData = false;			
		} else if (status == 2) {
			errorMsg = "DAQ: receiving data...";
			hasData = true;
		} else if (status == 0) {
			// there is DATA available
			channel.chanErrorMsg = null;
			hasData = true;
		}
		else {
			hasData = false;
		}

		if (hasData) {
			if (!cacheReady) {
				// Just in case, check if cache is really ready to deliver
				if (status != 2) {
					int[] ev_num = new int[2];
					// Query first (0) and last (1) event numbers in the cache
					boolean hasNoCache = daqData.get_monitor(ev_num, 0);
					if (!hasNoCache) {
						channel.plot.cyvoTecSelection.setEventFirst(ev_num[0]);
						daqData.get_monitor(ev_num, 1);
						channel.plot.cyvoTecSelection.setEventLast(ev_num[0]);
						// Set flag for data cache to be ready
						cacheReady = true;
						// Switch to access by event number
						dataAccessMode = 4;
					}
				}
			}
			// Once event access is active, polling stops until the selected event moves away from
			// the last one shown.
			if (dataAccessMode == 4 && prevEventNo != 0 &&
					(channel.plot.cyvoTecSelection.getEventActual() == prevEventNo)) {
				// Nothing new to show, skip updating
				return false;
			}
			DAQgetOptions opt = new DAQgetOptions();
			
			// Select different options for get() method: by time or by event number
			int optext;
			int evt = channel.plot.cyvoTecSelection.getEventActual();
			// Event 0 or a repeat of the last event falls back to time access; the time is split
			// into seconds and milliseconds, e.g. 1700.25 gives 1700 s and 250 ms.
			if (evt == 0 || evt == prevEventNo) {
				optext = 512;
				double d = channel.plot.cyvoTecSelection.getGlobalTimeActual();
				double dUp = Math.floor(d);
				time.set_time((int)dUp, (int)((d - dUp) * 1000));
				opt.set_time(time);
			} else {
				optext = 1024;
				opt.set_evnum(evt);
			}
			// The access mode is combined with the selector flag, e.g. 4 | 1024 = 1028.
			opt.access = dataAccessMode | optext;

			// Get context of data
			// TODO: for multidimensional charts, use multiple channels
			DAQeqResult out = null;
			int subch = 1;
			int dtype = 0;
			int devtype = 0;
			opt.set_channel(daqName);
			
        	out = daqData.get_monitor(opt);

        	// A clear low status bit or a missing record is reported as the end of the data.
        	if ((out.status & 1) == 0 || out.rec == null) {
	    		hasData = false;
	    		errorMsg = "End of DAQ data";
			} else {
				if (out.rec.size() > 0) {
					EqDataCacheEntry cacheEntry = (EqDataCacheEntry)out.rec.entry.get(0);
	
					data = cacheEntry.data.data;
					dtype = cacheEntry.data.dtype;
					devtype = cacheEntry.data.devtype;
					data.error();
					int len = data.array_length();
					if (len > maxLength)
						len = maxLength;
	
					try {
						actEventNo = out.rec.event_number;
						
						// Calculate time string for given event
						String evtTime = out.rec.get_time_string();
						
						String comm = "No comment";

						// Check hardware channels
						switch (data.type()) {
							// Only this type fills dataArray, dataTime and dataStatus; other types
							// leave the previous values.
							case 0x00000067:
								// This is the only case with string comment in the 1st channel
								subch = 1;
								comm = data.get_string_arg(0);
								dataComment = comm.getBytes();
								dataStatus[0] = data.error();
								long tm = data.get_time(0) / 1000L;
								dataTime[0] = new time_t((int)tm);
								dataArray[0] = data.get_float(1);
								break;

							case 0x000003f5:
								// DAQ data type
								subch = ev_util.get_channel_number(dtype,data) - 1;
								// Reuses the comment bytes kept from an earlier entry of the first
								// type.
								comm = new String(dataComment).trim();
								break;
						}
						
						descriptionMsg = daqName + "_" + ev_util.get_chan_name(dtype, subch) + " T=" + evtTime;
					
						// Store info in global date/time variables 
						if (actEventNo != prevEventNo) {
							prevEventNo = actEventNo;
							
							if (dataAccessMode == 4) {
								channel.plot.cyvoTecSelection.setGlobalTimeActual(out.rec.get_time().timeup +
										out.rec.get_time().timelow / EqDataCache.DAQ_DATA_TIME_LOW_SCALE);
								channel.plot.cyvoTecSelection.setEventActual(actEventNo);
							}
							
							// TODO: reload of the entire plot is not good. Propose repainting only legend text and
							// other redundant info. for event change  
							// repaint DAQ data
							channel.plot.repaint(channel.plot.dataAreaX0, channel.plot.dataAreaY0,
									channel.plot.dataAreaX1 - channel.plot.dataAreaX0,
									channel.plot.dataAreaY1 - channel.plot.dataAreaY0);
						}
					} catch(Exception ex) {
						// Errors while decoding the entry are ignored
					}
					
					// Still marked as having data even when decoding above threw.
					hasData = true;
	        		errorMsg = "";
				} else {
		    		hasData = false;
		    		errorMsg = "No DAQ data";
				}
			}

  		}


		channel.chanErrorMsg = errorMsg;
    	hasNewData = hasData;
		return hasData;
	}


}
