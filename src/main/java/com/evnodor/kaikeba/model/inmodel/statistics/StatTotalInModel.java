/*
 * Groups statistics records into one upload payload: a total plus lists of visit and click
 * records, each list named by its field.
 */
package com.evnodor.kaikeba.model.inmodel.statistics;

import com.evnodor.kaikeba.model.BaseModel;

import java.util.List;

public class StatTotalInModel extends BaseModel {
    public int total;
    /**
     * No constructor is declared, so every list starts null and total starts 0 until assigned
     * directly.
     */
    public List<MainVisitsInfo> main_visits_u;
    public List<MainVisitsInfo> signup_visits_u;
    public List<MainVisitsInfo> pay_visits_u;
    public List<DetailVisitsInfo> detail_visits_g;
    public List<SectionVisitsInfo> section_visits_g;
    public List<ConsultClicksInfo> consult_clicks_u;
    /**
     * Three click lists share the MainClicksInfo record type; only the field name tells them
     * apart.
     */
    public List<MainClicksInfo> main_clicks_g;
    public List<MainClicksInfo> detail_clicks_g;
    public List<MainClicksInfo> learn_clicks_g;
    public List<MainVisitsInfo> detail_visits_u;
    public List<MainVisitsInfo> learn_visits_u;
}
