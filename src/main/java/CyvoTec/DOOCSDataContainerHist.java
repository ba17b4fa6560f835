package CyvoTec;

import CyvoTec.utils.PointXYT;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.dIIII;
import ttf.doocs.clnt.time_t;

/**
 * The history of a scalar property: blocks of it read from PROPERTY.HIST (a request IIII of the
 * time range in s gives times in ms and values), block 0 the latest value from the monitor,
 * block 1 the newest history block, older blocks after it. The points of all blocks, in time
 * order, are dataPoints (x = time in s, y = value).
 */
public class DOOCSDataContainerHist extends DOOCSDataContainer {

    /** the read modes of readHistBlock */
    protected static final int firstData = 0;
    protected static final int freshData = 1;
    protected static final int refreshData = 2;
    protected static final int oldData = 3;

    public final List<DOOCSHistBlock> dataBlock = new ArrayList<DOOCSHistBlock>();
    /** XY plots: the container of the reference channel */
    protected DOOCSDataContainerHist refContainer;
    protected ArrayList<PointXYT> dataPoints = new ArrayList<PointXYT>();
    public String adrActual;
    protected EqAdr adrHist;
    protected boolean pendingCall = false;
    protected long callTimer = 0;
    protected int adrHistId = 0;
    protected boolean isTine = false;
    protected double actMinOld = 0;
    protected double actMaxOld = 0;
    /** start (s) of the oldest data read, and the time before which the server has none */
    protected int oldestDataRead = 0;
    protected int oldestDataAvailable = 0;
    protected int lastBlock = 1;
    protected boolean recalcFlag = false;
    protected boolean fullRedrawFlag = true;
    protected boolean singleUpdate = false;
    protected int lastNpixel = 0;
    protected long lastRefresh = 0;
    protected int histDrawnUpTo = 0;
    protected int actValueX = 0;
    protected Color colorOldCross = Color.LIGHT_GRAY;
    protected Color bgColor = new Color(128, 128, 128, 60);
    protected final Object syncObj = new Object();
    protected int defaultLength = 2048;
    protected int[] dataStatus = new int[1];
    protected time_t[] dataTime = new time_t[1];

    public DOOCSDataContainerHist(DOOCSChannel ch) {
        super(ch);
        adrActual = ch.doocsAdr;
        adrHist = new EqAdr(ch.doocsAdr + ".HIST");
        isTine = ea.protocol().equals("tine");
        dataBlock.add(new DOOCSHistBlock(data));
    }

    /** Forgets the history read so far. */
    public void clear() {
        synchronized (dataBlock) {
            while (dataBlock.size() > 1) {
                dataBlock.remove(dataBlock.size() - 1);
            }
            oldestDataRead = 0;
            oldestDataAvailable = 0;
            lastBlock = 1;
        }
    }

    @Override
    protected void init() {
        super.init();
        adrHist.adr(channel.doocsAdr + ".HIST");
        clear();
    }

    /** The latest value (block 0). */
    @Override
    public void dataCallback(EqData dataOut, Object userData) {
        synchronized (dataBlock) {
            DOOCSHistBlock b = dataBlock.get(0);
            b.hasData = dataOut.error() == 0;
            if (b.hasData) {
                dataValue = dataOut.get_double();
                hasData = true;
            } else {
                errorMsg = dataOut.get_string();
            }
        }
        updateCounter++;
        hasNewData = true;
        channel.plot.scheduleRepaint();
    }

    /**
     * Reads the history from 'from' to 'to' (s) into a block: the first one, a new newest one,
     * the newest one anew, or an older one after the others.
     */
    protected void readHistBlock(int from, int to, int block, int mode) {
        EqData request = new EqData();
        request.set(new dIIII(from, to, 0, 0));
        EqData out = new EqData();
        eq.get(adrHist, request, out);
        if (out.error() != 0) {
            errorMsg = out.get_string();
            return;
        }
        DOOCSHistBlock b = new DOOCSHistBlock(out);
        b.hasData = out.array_length() > 0;
        b.tFrom = from;
        b.tTo = (int) Math.min(to, System.currentTimeMillis() / 1000);
        synchronized (dataBlock) {
            switch (mode) {
                case firstData:
                    dataBlock.add(b);
                    oldestDataRead = from;
                    break;
                case freshData:
                    dataBlock.add(1, b);
                    break;
                case refreshData:
                    dataBlock.set(block, b);
                    break;
                default:
                    if (b.hasData) {
                        dataBlock.add(b);
                    } else {
                        oldestDataAvailable = oldestDataRead;
                    }
                    oldestDataRead = from;
                    break;
            }
            lastBlock = dataBlock.size();
        }
        errorMsg = "";
        hasData = true;
        hasNewData = true;
        fillDataPoints();
    }

    /**
     * Asks for the history the time axis shows and has not been read: the first block, older data
     * when the axis starts before it, or, 10 s after the newest block was read, that block anew
     * (a new one when it is full).
     */
    protected void check(long tSec) {
        int tMin = (int) channel.plot.cyvoTecAxisX.actMin;
        synchronized (dataBlock) {
            if (dataBlock.size() == 1) {
                readHistBlock(tMin, (int) tSec + 100, 0, firstData);
            } else if (tMin < oldestDataRead && oldestDataRead > oldestDataAvailable) {
                readHistBlock(tMin, oldestDataRead, lastBlock, oldData);
            } else if (dataBlock.get(1).tTo + 10 < tSec) {
                DOOCSHistBlock newest = dataBlock.get(1);
                boolean full = newest.data.array_length() > 2000;
                readHistBlock(full ? newest.tTo : newest.tFrom, (int) tSec + 100, 1, full ? freshData : refreshData);
            }
        }
    }

    @Override
    public boolean update() {
        if (!channel.plot.doocsRunMode || !ea.isValidAdr()) {
            return false;
        }
        check(System.currentTimeMillis() / 1000);
        boolean flag = hasNewData;
        hasNewData = false;
        return flag;
    }

    /** Collects the points of all blocks in time order, the latest value last. */
    protected void fillDataPoints() {
        ArrayList<PointXYT> points = new ArrayList<PointXYT>();
        long last = Long.MIN_VALUE;
        synchronized (dataBlock) {
            for (int b = dataBlock.size() - 1; b >= 1; b--) {
                EqData dat = dataBlock.get(b).data;
                for (int i = 0; i < dat.array_length(); i++) {
                    if (dat.get_time(i) > last) {
                        last = dat.get_time(i);
                        points.add(new PointXYT(last / 1000.0, dat.get_float(i), last, false));
                    }
                }
            }
            if (dataBlock.get(0).hasData && data.get_time() > last) {
                points.add(new PointXYT(data.get_time() / 1000.0, data.get_double(), data.get_time(), false));
            }
        }
        synchronized (this) {
            dataPoints = points;
        }
    }

    @Override
    public boolean hasValidData() {
        return hasData;
    }

    @Override
    public synchronized int getDataLength() {
        return dataPoints.size();
    }

    @Override
    public synchronized double getXData(int idx) {
        return idx < dataPoints.size() ? dataPoints.get(idx).getX() : 0;
    }

    @Override
    public synchronized double getYData(int idx) {
        return idx < dataPoints.size() ? dataPoints.get(idx).getY() : 0;
    }

    /** The X axis follows the time now, keeping its length. */
    @Override
    public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        double now = System.currentTimeMillis() / 1000.0;
        xaxis.autoMax = Math.max(xaxis.autoMax, now);
        xaxis.autoMin = Math.min(xaxis.autoMin, now - xaxis.getDuration());
    }

    /** Widens the Y range by the values in the time range shown (none for a logic plot). */
    @Override
    public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        if (channel.plot.isLogicPlot) {
            return;
        }
        fillDataPoints();
        synchronized (this) {
            for (int i = 0; i < dataPoints.size(); i++) {
                PointXYT p = dataPoints.get(i);
                boolean shown = p.getX() >= xaxis.actMin && p.getX() <= xaxis.actMax
                        || i == dataPoints.size() - 1;
                if (shown && !(yaxis.isLog && p.getY() <= 0)) {
                    yaxis.autoMin = Math.min(yaxis.autoMin, p.getY());
                    yaxis.autoMax = Math.max(yaxis.autoMax, p.getY());
                }
            }
        }
    }

    @Override
    public void rescale() {
        fullRedrawFlag = true;
    }

    @Override
    void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
        if (channel.plot.getPersistanceMode() && channel.plot.getOffscreenGraphics() != null) {
            g = channel.plot.getOffscreenGraphics();
        }
        tr.setTransform(channel.plot.doocsAdrList.transformer);
        fillDataPoints();
        paintComponentHist(g, xaxis, yaxis, true, channel.lineColor);
        if (hasData) {
            lastRedraw = System.currentTimeMillis();
        }
    }

    /**
     * Draws the history as a line from point to point, the last value held until now. In
     * candle stick mode the points falling into one pixel column are drawn as one bar from their
     * minimum to their maximum. A logic plot draws each bit b as a step line in row b (high when
     * set).
     */
    void paintComponentHist(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis, boolean doAll, Color col) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setColor(col);
        g2d.setStroke(channel.strokeSize);
        List<PointXYT> points;
        synchronized (this) {
            points = new ArrayList<PointXYT>(dataPoints);
        }
        if (points.isEmpty()) {
            return;
        }
        double now = System.currentTimeMillis() / 1000.0;
        points.add(new PointXYT(Math.max(now, points.get(points.size() - 1).getX()),
                points.get(points.size() - 1).getY(), 0, false));
        boolean candle = channel.plot.getShowCandleStick();
        int rows = channel.plot.isLogicPlot ? Math.max(1, (int) Math.ceil(yaxis.actMax)) : 1;
        Point2D po = new Point2D.Double(0, scaled(yaxis.actMin, yaxis));
        tr.transform(po, po);
        int y0 = (int) po.getY();
        for (int bit = 0; bit < rows; bit++) {
            int x1 = 0;
            int y1 = 0;
            int colMin = Integer.MAX_VALUE;
            int colMax = Integer.MIN_VALUE;
            for (int i = 0; i < points.size(); i++) {
                double y = points.get(i).getY();
                if (channel.plot.isLogicPlot) {
                    y = bit + ((((long) y >> bit) & 1) != 0 ? 0.8 : 0.2);
                }
                po.setLocation(scaled(points.get(i).getX(), xaxis), scaled(y, yaxis));
                tr.transform(po, po);
                int x2 = (int) po.getX();
                int y2 = (int) po.getY();
                if (i > 0 && candle && x2 == x1) {
                    colMin = Math.min(colMin, y2);
                    colMax = Math.max(colMax, y2);
                    continue;
                }
                if (colMin <= colMax) {
                    g2d.drawLine(x1, colMin, x1, colMax);
                    colMin = Integer.MAX_VALUE;
                    colMax = Integer.MIN_VALUE;
                }
                if (i > 0) {
                    if (channel.plot.isLogicPlot) {
                        g2d.drawLine(x1, y1, x2, y1);
                        g2d.drawLine(x2, y1, x2, y2);
                    } else {
                        drawDataPoint(g2d, x1, y1, x2, y2, y0, false, i == points.size() - 1, false);
                    }
                }
                x1 = x2;
                y1 = y2;
            }
        }
    }

    private static double scaled(double v, CyvoTecAxis axis) {
        return DOOCSDataContainerSpect.scaled(v, axis);
    }

    /** Writes the history: a header line, then "time value" a point (time in s since 1970). */
    @Override
    public void print(PrintStream stream) {
        synchronized (channel.plot.SyncLock) {
            stream.println(data.getHeaderString(channel.doocsAdr));
            synchronized (this) {
                for (PointXYT p : dataPoints) {
                    stream.println(p.getX() + " " + p.getY());
                }
            }
            if (mathResult != null && mathResult.length() > 2) {
                stream.println("#Math result = " + mathResult);
            }
        }
    }
}
