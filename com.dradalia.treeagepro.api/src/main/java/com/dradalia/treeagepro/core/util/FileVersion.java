/*
 * Holds a file version as separate major, minor, app revision, file revision and beta fields and
 * packs them into one int with recalcInt, the form compared against FileRevision codes. Setters,
 * reset and fixBeta change only fields, so lVers stays stale until recalcInt runs, and the
 * comparison methods read lVers directly.
 */
package com.dradalia.treeagepro.core.util;

public class FileVersion {

	private short              major;
    private short              minor;
    private short              appRev;
    private short               fileRev;
    private short               beta;

    private int lVers; //0x00050000 etc,


    /**
     * Sets only the packed value; the separate fields stay zero and are not derived from it.
     */
    public FileVersion(int lVers) { this.lVers = lVers; }

    /**
     * Starts with the bad major marker, which recalcInt packs as 0x000000ff.
     */
    public FileVersion() {
        major = fv_bad;
        minor = 0;
        appRev = 0;
        fileRev = 0;
        beta = 0;
        recalcInt();
    }
    public FileVersion copy(){
    	FileVersion copy = new FileVersion();
    	copy.setMajor(this.getMajor());
    	copy.setMinor(this.getMinor());
    	copy.setAppRev(this.getAppRev());
    	copy.setFileRev(this.getFileRev());
    	copy.setBeta(this.getBeta());
    	copy.recalcInt();
    	return copy;
    }
    public FileVersion(int major,int minor,int appRev)
    {
        setMajor ((short)major);
        setMinor ((short)minor);
        setAppRev((short)appRev);
        // The file revision is taken from appRev here, so (5,0,1) packs as 0x000500E1.
        setFileRev((short)appRev);
        setBeta((short)0);

        recalcInt();
    }

    public FileVersion(int major,int minor,int appRev,int fileRev,int betaVers)
    {
        setMajor ((short)major);
        setMinor ((short)minor);
        setAppRev((short)appRev);
        setFileRev((short)fileRev);
        setBeta((short)betaVers);
        
        recalcInt();
    }
    
    public boolean ioError()	{ return false;}

    private static final int fv_bad = 0xff;//255

    public void reset(int majorV, int minorV,int appRevV,int fileRevV)
    {
        setMajor(( short)majorV);
        setMinor((short)minorV);
        setAppRev((short) appRevV);
        setFileRev((short)fileRevV);
        recalcInt();
    }

    /**
     * Packs major into the high 16 bits and minor<<8 plus a revision or beta byte into the low 16.
     * For (6,0,0,1,0), beta is 0 and major exceeds 2, so lo = 0x00 | 0xe0 | 1 = 0xe1 and lVers =
     * 0x000600E1.
     */
    public void recalcInt()
    {
    	// A major of -1, as fixBeta sets, widens to int -1 and equals 0xffffffff, so both -1 and
    	// 255 pack to the bad marker.
    	if (0xffffffff == getMajor() || fv_bad == getMajor())
 	   		setLVers(0x000000ff);
    	else
    	{
    		short major = getMajor();
    		short minor = getMinor();
    		short rev   = getFileRev();
    		short beta  = getBeta();

    		short lo;
    		if (0 != getBeta()) {
    			// A beta takes the 0xb0 flag: major 3, minor 0, beta 2 gives 0x000300B2.
    			lo = (short) ((minor << 8) | 0xb0 | beta);
    		}
    		else
    			if (getMinor() < 6 && getMajor() <= 2)
    				lo = (short) ((minor << 8) | rev);
    			else
    				lo = (short) ((minor << 8) | 0xe0 | rev);
    	
    		setLVers(MAKEINT(lo,major));
    	}
    }

    static private boolean isBeta(short fvf) {return (fvf & 0xf0L) == 0xb0L;}
    static private long getBeta(short fvf) {return (fvf & 0x0000000fL); }

    /**
     * Moves a beta stored in fileRev (high nibble 0xb) into beta and clears fileRev, then sets
     * major, minor and fileRev to -1 when a nonzero version falls outside major 2..10 or minor up
     * to 15.
     */
    public void fixBeta() {
        if (isBeta(fileRev)) {
            beta = (short)getBeta(fileRev);
            fileRev = 0;
        }
        else
            beta = 0;

        if (0 != (minor + major) && (major > 10 || minor> 15|| major < 2))
            major =minor= fileRev = -1;
    }
    //=====================
    // helper functions
    //=====================

    static private int MAKEINT(short low,short hi) {return (int) (low & 0x0000FFFFL | (hi & 0x0000FFFFL) << 16);}


	public short getMajor() {
		return major;
	}

	public void setMajor(short major) {
		this.major = major;
	}

	public short getMinor() {
		return minor;
	}

	public void setMinor(short minor) {
		this.minor = minor;
	}

	public short getAppRev() {
		return appRev;
	}

	public void setAppRev(short appRev) {
		this.appRev = appRev;
	}

	public short getFileRev() {
		return fileRev;
	}

	public void setFileRev(short fileRev) {
		this.fileRev = fileRev;
	}

	public short getBeta() {
		return beta;
	}

	public void setBeta(short beta) {
		this.beta = beta;
	}

	public int getLVers() {
		return lVers;
	}

	public void setLVers(int lVers) {
		this.lVers = lVers;
	}
	
	public static final FileVersion appVersion = new FileVersion(6,0,0,1,0);
	
	public int intVers()
    {
        return getLVers();
    }
	
	/**
	 * Compares the stored packed value as a signed int.
	 */
	public boolean lt(FileRevision x){
			if (intVers() < x.ver)return true;
		return false;
	}
	
	public boolean lte(FileRevision x){
			if (intVers() <= x.ver)return true;
			return false;

	}
	
	public boolean gt(FileRevision x){
			if (intVers() > x.ver)return true;
			return false;
	}
	public boolean gte(FileRevision x){
			if (intVers() >= x.ver)return true;
			return false;

	}
	
	public boolean eq(FileRevision x){
			if (intVers() == x.ver) return true;
			return false;
	}
}
