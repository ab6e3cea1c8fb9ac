/*
 * Builds the bid request body field by field. The setters fill the top-level scalars, and addImp
 * appends one impression per call. addApp, addDevice, addRegs and addUser each build a new nested
 * object that replaces any earlier one rather than merging into it. No call order is required, and
 * any field never set stays null or zero in the body.
 */
package com.ad.adcaffe.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * Bid request body, sent as JSON.
 */
public class AdRequest {
    public String id;
    public int at;
    public int test;
    public int tmax;
    /**
     * Starts as an empty list so addImp can append at once; two addImp calls with the same tagid
     * give two separate impressions.
     */
    public List<Imp> imp = new ArrayList<>();
    public App app;
    public Device device;
    public Regs regs;
    public User user;
    public Ext ext;

    static class Device {
        public String language;
        public int lmt;
        public String ifa;
        public int w;
        public int h;
        public String ua;
        public int connectiontype;
        public String carrier;
        public int gdpr;
        public String ip;
        public int devicetype;
        public String country;
    }

    static class Regs {
        public int coppa;
    }

    static class User {
        public String id;
        public FaceBookUserExt ext;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setAt(int at) {
        this.at = at;
    }

    public void setTest(int test) {
        this.test = test;
    }

    public void setTmax(int tmax) {
        this.tmax = tmax;
    }

    public void setExt(Ext ext) {
        this.ext = ext;
    }

    public void addImp(String tagid, int w, int h, int adformat) {
        imp.add(new Imp(tagid, w, h, adformat));
    }

    public void addApp(String name, String version, String bundle, AppExt ext) {
        app = new App();
        app.generateObject(name, version, bundle, ext);
    }

    /**
     * Every argument goes into a new Device, so no field from an earlier call survives.
     */
    public void addDevice(String language, int lmt, String ifa, int w, int h, String ua, int connectiontype,
                          String carrier, int gdpr, String ip, int devicetype, String country) {
        device = new Device();
        device.language = language;
        device.lmt = lmt;
        device.ifa = ifa;
        device.w = w;
        device.h = h;
        device.ua = ua;
        device.connectiontype = connectiontype;
        device.carrier = carrier;
        device.gdpr = gdpr;
        device.ip = ip;
        device.devicetype = devicetype;
        device.country = country;
    }

    public void addRegs(int coppa) {
        regs = new Regs();
        regs.coppa = coppa;
    }

    /**
     * Stores the given ext reference itself, so later changes to that object show up in this
     * request.
     */
    public void addUser(String id, FaceBookUserExt ext) {
        user = new User();
        user.id = id;
        user.ext = ext;
    }
}
