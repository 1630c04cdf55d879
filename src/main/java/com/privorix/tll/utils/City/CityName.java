/*
 * Plain bean for one row of the area table, with fields named exactly like its columns.
 * CityNameSql copies them into ContentValues on insert and fills them from a cursor on read. The
 * wrapper Integer type lets a field stay null until it is set.
 */
package com.privorix.tll.utils.City;

public class CityName {
    private Integer arstate;
    /**
     * Holds the arid of the parent row; CityNameSql.getCityNameByarid selects the rows whose value
     * here equals a given arid.
     */
    private Integer arparentid;
    private Integer arid;
    private Integer arlevel;
    private String arname;

    public Integer getArstate() {
        return arstate;
    }

    public void setArstate(Integer arstate) {
        this.arstate = arstate;
    }

    public Integer getArparentid() {
        return arparentid;
    }

    public void setArparentid(Integer arparentid) {
        this.arparentid = arparentid;
    }

    public Integer getArid() {
        return arid;
    }

    public void setArid(Integer arid) {
        this.arid = arid;
    }

    public Integer getArlevel() {
        return arlevel;
    }

    public void setArlevel(Integer arlevel) {
        this.arlevel = arlevel;
    }

    public String getArname() {
        return arname;
    }

    public void setArname(String arname) {
        this.arname = arname;
    }

    @Override
    public String toString() {
        return "CityName{" +
                "arstate=" + arstate +
                ", arparentid=" + arparentid +
                ", arid=" + arid +
                ", arlevel=" + arlevel +
                ", arname='" + arname + '\'' +
                '}';
    }
}
