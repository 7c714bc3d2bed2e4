/*
 * Shows a movie's rental period or expiry and its chapter list, and runs the chain of requests
 * that ends in playback. Chapters come from the tracker cache or a request tagged 34, and icons
 * arrive as messages 36 and 37. Picking a chapter or the play action goes through
 * showStreamDialog, which either stops on the Wi-Fi rule or starts the chain: streaming check
 * (83), stream set (91), license (81), movie links (39), then play the stored chapter or launch
 * the movie. Messages 82 and 84 show alerts whose result comes back through onResult, and
 * pendingStream lets resume repeat the play action.
 */
package com.lanbedex.controller;

import com.lanbedex.app.base.AppProperties;
import com.lanbedex.app.base.PlatformRegistry;
import com.lanbedex.message.Message2;
import com.lanbedex.status.StatusProvider;
import com.lanbedex.util.Logger;
import com.lanbedex.util.MessageProvider;
import com.lanbedex.util.PrefUtil;
import com.lanbedex.app.base.view.Dialog2;
import com.lanbedex.app.base.view.ProgressView;
import com.lanbedex.app.base.view.ResultListener;
import com.lanbedex.app.base.view.View2;
import com.lanbedex.app.base.view.ViewState;
import com.lanbedex.club.text.AppConfigKeys;
import com.lanbedex.club.text.ClubStrings;
import com.lanbedex.app.model.Asset;
import com.lanbedex.app.model.Checkout;
import com.lanbedex.app.model.Movie;
import com.lanbedex.app.model.MovieCollection;
import com.lanbedex.app.model.Resolution;
import com.lanbedex.app.model.SessionHolder;
import com.lanbedex.api.requests.CompanionInfoTask;
import com.lanbedex.api.requests.LicenseDataHandler;
import com.lanbedex.api.requests.ResultHandler;
import com.lanbedex.api.requests.TrackDataHandler;
import com.lanbedex.api.requests.UrlFactory;
import com.lanbedex.app.listener.DetailListener;
import com.lanbedex.app.listener.MovieDetailState;

import app.collect.MediaLinkSink;

/**
 * Shows a list of movie chapters before the stream is started.
 */
public final class MovieChaptersController extends AbstractHubController implements ResultListener {
	/**
	 * -1 means the movie as a whole; otherwise the chapter played once links arrive as message 39.
	 */
	private int chapterIndex = -1;

	// set a flag when it is waiting streams to return (but its quit before getting the link url)
	boolean pendingStream = false;
	private Movie movie;

	public MovieChaptersController(Movie movie) {
		super("movie_chapters", movie.title);
		this.movie = movie;
	}

	/**
	 * Does nothing for an empty chapter list or a missing view; otherwise passes the chapter count
	 * to the list and redraws it.
	 */
	private void showChapters(Movie movie) {
		DetailListener chapterList = (DetailListener) view;
		int count = movie.chapters.size();
		if (count > 0 && chapterList != null) {
			chapterList.setListPosition(count);
			chapterList.refresh();
		}
	}

	private void showStreamDialog(String title, String message, int chapterIndex){
		StatusProvider wifiStatus = PlatformRegistry.getPlatform().getStore();

		// With wifi_streaming_only set the Wi-Fi preference is forced on, so the check below then
		// depends only on the network type.
		if(AppProperties.getInstance().getBoolean("wifi_streaming_only", false)){
			PrefUtil.setBooleanPreference(AppConfigKeys.appName, "com.lanbedex.android.moviesClub.wifidownload", true);
		}
		// streaming restricted to Wi-Fi while not on Wi-Fi
		if (PrefUtil.getBooleanPreference(AppConfigKeys.appName, "com.lanbedex.android.moviesClub.wifidownload", false)&& wifiStatus.getNetworkType() != 2) {
			app.showAlertWithButtons(title,
					-1, 
					message,
					ClubStrings.okLabel, 
					null, 
					"Wi-Fi Settings", 
					null, new WifiSettingsDialogListener(this));
		}else{
			// Stored only when the Wi-Fi rule passes; showStreamingDisabled passes -1.
			this.chapterIndex = chapterIndex;
			// Non-premium users start with the streaming check (83); premium users go through
			// app.updateProgress with ids 88 and 89, both of which handleMessage handles.
			if(!app.isPremium()){
			 	ResultHandler posted = new ResultHandler(this,null,83); 
			 	showInfo(UrlFactory.streamingCheckUrl(movie.movieKey), posted, false);
			}
			else{
				app.updateProgress(88, 89);
			}
		}
	}

	/**
	 * True only when streamName equals one of the movie's stream names; a null name list gives
	 * false. The result is passed to the license URL.
	 */
	public static boolean hasOption(String streamName,Movie movie) {
		String[] options = movie.getStreamNamesIn(false,true);
		if (options!=null){
            for (String option : options)
                if (option.equals(streamName))
                    return true;
		}
        return false;
	}

	private void showStreamingDisabled() {
		// Marked so resume can repeat this call if the screen is left before the links arrive.
		pendingStream = true;
		displayMessage(null,"Loading ...");
		if(AppProperties.getInstance().getBoolean("wifi_streaming_only", false)){
			 showStreamDialog("Stream Stopped", 	"Streaming is currently disabled over 3G/4G.  This version of Movies requires you to enable Wi-Fi for streaming.", -1);
		}else{
		     showStreamDialog("Stream Stopped",
		    		 "Streaming is currently disabled over 3G/4G.  Please enable Wi-Fi or enable streaming for 3G/4G in your application settings.", -1);
		}
	}

	/**
	 * Tagged 91, which requests the license next.
	 */
	private void requestStream() {
		ResultHandler posted = new ResultHandler(this,null,91); 
		showInfo(UrlFactory.streamingSetUrl(movie.movieKey), posted, false);
	}

	@Override
	public final void start() {
		super.start();
		DetailListener detailView = (DetailListener) view;
		Checkout checkout = Checkout.getInstance();
		// With a resolved expiry the view shows "Until". Otherwise it shows the rental period,
		// with rentTime used as the hour count.
		String expiry = (checkout != null)
			? checkout.resolveTitle(movie)
			: null;
		detailView.onMovieChanged(movie);
		if (expiry != null){
			detailView.setAudioTrack(PlatformRegistry.getPlatform().getSettings().getFormattedString("Until: %s",expiry));
		}
		else{
			// e.g. rentTime 48 gives "Rental Period: 48 hours".
			detailView.setAudioTrack(PlatformRegistry.getPlatform().getSettings().getFormattedString(
					"Rental Period: %d hours", new Integer(movie.rentTime)));			
		}
		
		Movie cachedMovie = app.getTracker().get(movie.movieKey);
		// A tracked copy with chapters replaces the movie and skips the chapter request; a copy
		// without chapters is fetched again.
		if (cachedMovie!=null&&cachedMovie.chapters.size()>0) {
			movie=cachedMovie;
			showChapters(movie);
		}
		else{
			TrackDataHandler posted = new TrackDataHandler(this,null,34); 
			showInfo(UrlFactory.clubMenuUrl(movie.movieKey), posted,false);
			displayMessage(null,"Loading ...");			
		}
		// The icon may be returned now or delivered later as message 36.
		detailView.onItemChanged(app.getRegistry().getOrLoad(movie.logo, movie.movieKey, this, 36));
		Message2.addListener(this);
		// Cleared at the end so a fresh start carries no pending play action.
		pendingStream = false;
	}


	@Override
	protected final void handleError(Resolution error, Object handler, int requestId) {
		MessageProvider msgs = PlatformRegistry.getPlatform().getSettings();
		// Only errors from TrackDataHandler requests, the chapter and link loads, get the
		// expired-links text, with error.width shown as the code; the rest go to the base handler.
		if (handler==null||!(handler instanceof TrackDataHandler))
			super.handleError(error, handler, requestId);
		else{
			String body = msgs.getFormattedString("The video links have expired.\n\nDetails:\n%s (code = %d)",error.label,new Integer(error.width));
	        showError(ClubStrings.errorTitle, body);
		}
	}

	@Override
	public final void layout(View2 target, int actionType, int actionId) {
		if (2 == actionType) {
			switch (actionId) {
			case 6:
				showStreamingDisabled();
				break;
			default:
				super.layout(target, actionType, actionId);
			}						
		}
		else {
			super.layout(target, actionType, actionId);
		}
	}
	
	@Override
	public final void selectItem(ProgressView list, int listId, int index) {
		// show dialog with chapter index
		if(AppProperties.getInstance().getBoolean("wifi_streaming_only", false)){
			// The tapped row index becomes chapterIndex once the Wi-Fi rule passes.
			showStreamDialog("Stream Stopped", 	"Streaming is currently disabled over 3G/4G.  This version of Movies requires you to enable Wi-Fi for streaming.", index);
		}else{
			showStreamDialog("Stream Stopped", 	"Streaming is currently disabled over 3G/4G.  Please enable Wi-Fi or enable streaming for 3G/4G in your application settings.", index);
		}
	}
	
	@Override
	public final void selectItemWithState(ProgressView list, int position, ViewState state) {
		// Fills a list row from the chapter at position; the poster request is tagged 37, the id
		// handled by storing the icon on the matching chapter.
		MovieDetailState mstate = (MovieDetailState) state;
		Asset chapter = (Asset)movie.chapters.get(position);
		Object poster = chapter.resolveAsset(this,37);
		mstate.title = chapter.assetTitle;
		mstate.subtitle = null;
		mstate.director = null;
		mstate.icon = poster;
	}


	@Override
	public final void onResult(Dialog2 dialog, int option) {
		// Option 1 resumes the chain at the stream set step; any other option leaves it stopped.
		if (option==1){	
      	   requestStream();
		}
	}
	

	
	@Override
	public final void handleMessage(Message2 message) {
		// After detach only the base handler runs, so no view casts or new requests happen.
		if (!isAttached()) {
			super.handleMessage(message);
			return;
		}
		DetailListener view = (DetailListener) super.view;
		Asset chapter;
		switch(message.what){
			case 91:
				displayMessage(null,"Loading ...");
				// License request tagged 81; the flag says whether the preferred stream quality is
				// among the movie's streams.
				showInfo(UrlFactory.licenseUrl(movie.movieKey, hasOption(app.getStreamQuality(),movie)), new LicenseDataHandler(app, this, 81), false);
				break;
			case 83:
			  displayMessage(null,"Loading ...");
			  requestStream();
		      break;
			// 82 and 84 end the loading state and clear pendingStream before asking the user.
			case 82:
				showLoadingView();
				pendingStream = false;
				app.showAlertWithButtons(null,
					0,
					"Your account is already streaming a movie on another device. Streaming this movie here will stop playback on all other devices.",
					"Continue", 
					ClubStrings.cancelLabel, 
					null,
					null, this);
				break;
			case 84:
				showLoadingView();
				pendingStream = false;
				app.showAlertWithButtons(null,
					0,
					"Your account has already downloaded this movie on another device. Downloading will stop playback of this movie on all other devices until you delete this movie.",
					null, 
					ClubStrings.closeLabel, 
					null,
					null, this);
				break;
			case 88:
				app.showAlertWithButtons(null,
					0,
					"Please disconnect the HDMI cable to enable movie playback.",
					null, 
					ClubStrings.closeLabel, 
					null,
					null, this);
				break;
			case 89:
				ResultHandler checkHandler = new ResultHandler(this,null,83); 
				showInfo(UrlFactory.streamingCheckUrl(movie.movieKey), checkHandler, false);
				break;
			case 37:
				Object chapterIcon=message.obj1;
				String chapterId=(String)message.obj2;
				if (chapterIcon !=null){
					if (view!=null&&movie.chapters!=null){
						// Every chapter whose id matches gets the icon and triggers a redraw.
						for (int i= movie.chapters.size()-1; i>=0; i--) {
							chapter =(Asset) movie.chapters.get(i);
							if (chapter.assetId.equals(chapterId)) {
								chapter.setCachedPayload(chapterIcon);
								view.refresh();
								}
							}
						}
				}
				else
					Logger.error("MovieChaptersController", "MSG_SHOW_CHAPTER_ICON: null icon! imgId = "+chapterId);
		    	break;
			case 39:
				showLoadingView();
				pendingStream = false;
				Movie updatedMovie = (Movie) message.obj1;
				// A chosen chapter plays from the current chapter list; otherwise the new streams
				// are copied onto this movie before launching it, and a null update launches
				// nothing.
				if ( chapterIndex != -1) {
					MediaLinkSink chapters = movie.chapters;
					if (chapters!=null){
						Asset newChapter = (Asset) chapters.get(chapterIndex);
				        app.playChapter(movie, newChapter);
					}

				} else {
					if(updatedMovie!=null){
						movie.copyStreamsFrom(updatedMovie);
					    app.launchMovie(movie);
					}
				}
				
				break;
			case 81:
				TrackDataHandler posted = new TrackDataHandler(this,null,39); 
				showInfo(UrlFactory.movieLinkUrl(movie.movieKey), posted, false);
				displayMessage(null,"Updating Movie Links ...");
				break;
			case 54:
		          dismissLoading();
				break;
			case 34:
				showLoadingView();
				pendingStream = false;
				// The loaded movie replaces the current one, so later chapter lookups use its
				// list.
				movie=(Movie)message.obj1;		
				showChapters(movie);		
			break;
			case 36:
				Object icon = message.obj1;
				view.onItemChanged(icon);
				view.refresh();
				break;
			default:
				super.handleMessage(message);
		}
	}
	
	@Override
	public final void resume() {
		super.resume();
		// After an accepted passcode, loading is dismissed once the current session collection
		// contains this movie.
		if (CompanionInfoTask.passcodeAccepted) {
			MovieCollection community = SessionHolder.getCurrent();
			if (community != null && community.findMovie(movie.movieKey) != null) {
				dismissLoading();
			}
		}
		// Repeats the play action that was left waiting.
		if (pendingStream) {
			pendingStream = false;
			showLoadingView();
			showStreamingDisabled();
		}
	}

	@Override
	public final void detach() {
		Message2.removeListener(this);
		// Cleared so a later resume does not repeat the play action.
		pendingStream = false;
		super.detach();
	}	
}
