/*
 * City lookup reply holding a hot-city list plus one list per initial letter, each field named
 * after the key it is read from. getAllCityList joins the letter lists in order from a to z into
 * one list. It builds that list only once and then caches it in a private field. Call it only
 * after all letter fields are filled.
 */
package com.evtelio.zbooking.ResponseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 城市查询响应结果
 */
public class CityResponseModel{
    public List<CityModel> hot;
    // 按首字母分组的城市列表，字段名与接口返回的键一致
    public List<CityModel> a;
    public List<CityModel> b;
    public List<CityModel> c;
    public List<CityModel> d;
    public List<CityModel> e;
    public List<CityModel> f;
    public List<CityModel> g;
    public List<CityModel> h;
    public List<CityModel> i;
    public List<CityModel> j;
    public List<CityModel> k;
    public List<CityModel> l;
    public List<CityModel> m;
    public List<CityModel> n;
    public List<CityModel> o;
    public List<CityModel> p;
    public List<CityModel> q;
    public List<CityModel> r;
    public List<CityModel> s;
    public List<CityModel> t;
    public List<CityModel> u;
    public List<CityModel> v;
    public List<CityModel> w;
    public List<CityModel> x;
    public List<CityModel> y;
    public List<CityModel> z;

    /**
     * Built on the first call to getAllCityList; later calls answer the same list.
     */
    private List<CityModel> list;

    /**
     * hot is skipped. Only i, o, u and v may be null. A null in any other letter field makes
     * addAll throw NullPointerException. Because list is assigned before the first addAll, the
     * partly filled list then stays cached, and the next call returns it.
     */
    public List<CityModel> getAllCityList() {
        if (list != null) {
            return list;
        }
        list = new ArrayList<CityModel>();
        list.addAll(a);
        list.addAll(b);
        list.addAll(c);
        list.addAll(d);
        list.addAll(e);
        list.addAll(f);
        list.addAll(g);
        list.addAll(h);
        if (i != null)
            list.addAll(i);
        list.addAll(j);
        list.addAll(k);
        list.addAll(l);
        list.addAll(m);
        list.addAll(n);
        if (o != null)
            list.addAll(o);
        list.addAll(p);
        list.addAll(q);
        list.addAll(r);
        list.addAll(s);
        list.addAll(t);
        if (u != null)
            list.addAll(u);
        if (v != null)
            list.addAll(v);
        list.addAll(w);
        list.addAll(x);
        list.addAll(y);
        list.addAll(z);
        return list;
    }
}
