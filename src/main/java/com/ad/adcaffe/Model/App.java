/*
 * Describes the requesting app for a bid request. generateObject fills name, version, bundle and
 * ext, sets id to an empty string, and builds the inner Publisher, whose id is copied from the
 * manager's static publisherID at call time.
 */
package com.ad.adcaffe.Model;

import com.ad.adcaffe.network.AdCaffeManager;

class App {
   public String name;
   public String id;
   public String version;
   public String bundle;
    public Publisher publisher;

   public AppExt ext;
   public  App(){
   }
   public void generateObject(String name,String version,String bundle,AppExt ext){
       this.name=name;
       this.id="";
       this.version=version;
       this.bundle=bundle;
       this.publisher=new Publisher();
       this.publisher.generateObject();
       this.ext=ext;

   }
    class Publisher{
       public String id;
       public void generateObject(){
           this.id= AdCaffeManager.publisherID;
       }
    }
}
