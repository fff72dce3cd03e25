/*
 * Response whose data carries two lists of CourseutModle.Single, single and system, and a count.
 * The SubModel offers getters and setters alongside its public fields.
 */
package com.evnodor.kaikeba.model.outmodel;

import com.evnodor.kaikeba.model.BaseModel;
import com.evnodor.kaikeba.model.CourseutModle;

import java.util.List;

public class GetStudyOutModel extends OutputBaseModel {

    public SubModel data;

    public class SubModel extends BaseModel {
        /**
         * The fields are public, so code may read them directly or through the getters; both reach
         * the same field, and the setters store the list reference as given.
         */
        public List<CourseutModle.Single> single;

        public List<CourseutModle.Single> system;

        /**
         * Independent of both list sizes; setCount does not recompute it.
         */
        public int count;

        public void setSingle(List<CourseutModle.Single> single) {
            this.single = single;
        }

        public List<CourseutModle.Single> getSingle() {
            return this.single;
        }

        public void setSystem(List<CourseutModle.Single> system) {
            this.system = system;
        }

        public List<CourseutModle.Single> getSystem() {
            return this.system;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public int getCount() {
            return this.count;
        }
    }
}
