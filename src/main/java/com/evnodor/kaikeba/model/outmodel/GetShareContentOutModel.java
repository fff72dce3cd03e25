/*
 * Built locally from four strings rather than only read. The constructor creates data holding a
 * section name, a description, a url and a picture.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;

public class GetShareContentOutModel extends OutputBaseModel {


    public SubModel data;

    /**
     * Declaring this constructor removes the implicit no-argument one, so every instance must be
     * built with these four values.
     */
    public GetShareContentOutModel(String sectionname, String description,String url,String pic) {
        // SubModel is an inner class, so this new SubModel is bound to the outer instance under
        // construction.
        data=new SubModel(sectionname,description,url,pic);
    }

    public class SubModel extends BaseModel{
        public String coursename;
        public String sectionname;
        public String description;
        public String url;
        public String pic;

        /**
         * coursename is not a parameter and stays null until assigned directly.
         */
        public SubModel(String sectionname, String description,String url,String pic){
            this.sectionname=sectionname;
            this.description=description;
            this.url=url;
            this.pic=pic;

        }
    }
}
