/*
 * Mutable record for one bar. The constructor sets the name, coordinates, counts, registration
 * flag, address and license. Barcode, the online, camera and count fields and status keep their
 * defaults until they are assigned directly.
 */
package cn.net.pridania.amap.util;

/**
 * 网吧信息
 */
public class Barinfo {
    public String name;
    public double x;// 经度
    public double y;// 纬度
    public int ycount;
    public int dcount;
    public int IsRegist;
    public String Address;
    public String FaRenName;
    public String License;
    /**
     * Starts as an empty string rather than null, so it can be compared or concatenated before it
     * is set.
     */
    public String Barcode = "";
    public int Onlines;
    public int Clients;
    public int Checks;
    public int RegisterCount;
    public int SumOnlines;
    public int CameraState;
    public int OnlineState;
    public int status = 0;// 1 已添加标记

    public Barinfo(String name, double x, double y, int ycount, int dcount, int IsRegist,
                   String Address, String FaRenName, String License) {
        this.name = name;
        this.x = x;
        this.y = y;
        this.ycount = ycount;
        this.dcount = dcount;
        this.IsRegist = IsRegist;
        this.Address = Address;
        this.FaRenName = FaRenName;
        this.License = License;
    }
}
