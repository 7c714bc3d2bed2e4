package com.lanbedex.moviesclub.billing;

import com.lanbedex.billing.BaseSession;
import com.lanbedex.data.handler.DataManager;
import com.lanbedex.message.Message2;
import com.lanbedex.message.MessageHandler;
import com.lanbedex.util.Logger;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.club.text.MoviesAppBase;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.api.requests.SubscriptionDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.xml.ResponseParser;

/**
 * Movies Club specific handling of subscription events.
 */
public class SubscriptionHandler implements AppConfigKeys, SubscriptionListener {	
   protected final BaseSession dispatcher;
   
   /** callback to notify caller */
   protected MessageHandler callback;
   
   public SubscriptionHandler(BaseSession dispatcher) {
      this.dispatcher = dispatcher;
      dispatcher.setListener(this);
   }
   
   public final BaseSession getDispatcher() {
      return dispatcher;
   }
   
   
   /** Handle result of a subscription request from external store. 
    *  The method will deliver a event message for each successful purchase.
    *  
    *  @param code status response code
    *  @param obj event data
    *  @param type subscription type 
    */
   @Override
   public final void onSubscriptionResult(int code, Object obj, String type) {
      // Success also needs the last parsed response to carry status 200, so a code of 1 alone is
      // not enough.
      final Resolution r = ResponseParser.parseError();
      final int statusCode = r.width;
      // The cast runs before the type is checked, so obj must be a Movie or null for every type,
      // including cancel.
      Movie m = (Movie)obj;
      
      // check status code, whether there was a problem
      if (code == 1 && statusCode == 200) {

         if(type == "alacarte" || type == "free") {
            Message2.broadcastMessage(51, 0 , 0, r, null);
            Message2.broadcastMessage(63, 1, 0, m, null);
         } else if(type == "mrc") {
            MoviesAppBase app = MoviesAppBase.getInstance2();
            
            Message2.broadcast(6);
            app.getTracker().clear();
            Message2.broadcast(68);
            app.shutdown();
            
         }  else if(type == "credits") {
        	Message2.broadcast(70);
         }  else if(type == "cancel") {
            MoviesAppBase app = MoviesAppBase.getInstance2();
            app.shutdown();
            app.clearSession();
         } else {
            Logger.error("MoviesClubBilling", "Unknown type for handling subscription. "+type);
         }
         // User info is reloaded after every successful result, even an unknown type that was only
         // logged.
         DataManager.accessData(UrlFactory.userInfoUrl(), new SubscriptionDataHandler(null, 69), false);
      } else {
         // On failure the status code is sent as text, with this handler as the sender.
         Message2.broadcastMessage(73, Integer.MIN_VALUE, Integer.MIN_VALUE, Integer.toString(statusCode), this);
      }
   }
   
   
   
   /** Set callback to be notified when operation finished.
    *  
    *  @param m movie the subscription is for
    *  @param mc callback to be notified, can be set to null
    */
   public void setCallback(Movie m, MessageHandler mc) {
      // Passing null clears the callback.
      callback = mc;
   }
   
   
   /** Store movie specific information for later use, or remove it when null is given.
    *  
    *  @param movieId external store movie id
    */
   public final void storeExternalMovieId( String movieId ) {
      // Null deletes the stored id instead of storing it; both branches must use the same
      // preference key.
      if(movieId != null) {
         PrefUtil.setStringPreference(
               MoviesAppBase.getInstance2().getAppName(), 
               "com.lanbedex.common.moviesClub.billing.MoviesClubBilling.external_store_movie_id", movieId);  
      } else {
         PrefUtil.deletePreference( 
            MoviesAppBase.getInstance2().getAppName(),
            "com.lanbedex.common.moviesClub.billing.MoviesClubBilling.external_store_movie_id" );
      }
   }

}
