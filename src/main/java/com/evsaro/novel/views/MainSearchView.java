/*
 * Runs a two-page search screen: a first page with a hot-word grid and suggestion list, and a
 * result page reached by flipping the ViewFlipper, tracked by mode 0 and 1. Typed text and taps
 * lead to search(), which sends a paged request with id 4360. onData parses the XML reply into the
 * shared totals and resultItems, then posts a message code to uiHandler, and onMessage applies it
 * to the views. Suggestions take the same path with id 4378 and a JSON reply. Hot words use id
 * 4361 and are cached as one '#'-joined text file in app storage.
 */
package com.evsaro.novel.views;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evsaro.network.NetworkRequest;
import com.evsaro.novel.R;
import com.evsaro.novel.cache.Novel;
import com.evsaro.novel.cache.SearchHistory;
import com.evsaro.novel.features.utils.AppConfig;
import com.evsaro.novel.stats.StatsCounters;
import com.evsaro.novel.views.adapter.NovelAdapter;
import com.evsaro.util.FileUtils;
import com.evsaro.util.Logger;
import com.evsaro.util.StringUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class MainSearchView extends MainPartView implements
		AdapterView.OnItemClickListener, View.OnKeyListener{

	/*
	 * Mode 0:
	 * Keyword explore mode
	 */
	public int mode;
	/**
	 * Words read from hotWordsFile split on '#'; replaced as a whole when message 1299 arrives.
	 */
	List hotWords;
	private File hotWordsFile;
	private TextView backButton;
	private ImageView searchImage;
	private ImageView resultImage;
	private EditText searchInput;
	private EditText resultInput;
	private ImageView clearSearchButton;
	private ImageView clearResultButton;
	ProgressBar searchProgress;
	ProgressBar resultProgress;
	private TextView noResultTip;
	private TextView resultTip;
	private ViewFlipper viewFlipper;
	private GridView hotWordGrid;
	private SearchKeywordAdapter hotWordAdapter;
	/**
	 * Current search term; search() stores this field, not its argument, in history, and the
	 * result and no-result tips show it.
	 */
	String keyword;
	private SearchHistory searchHistory;
	
	/**
	 * Text of the last suggestion request; refreshSmartbox keeps only history entries that contain
	 * it.
	 */
	String lastQuery;
	private SearchSuggestionAdapter smartboxAdapter;
	/**
	 * Server suggestions for lastQuery; replaced by parseSmartbox output, so it can become null.
	 */
	List smartboxResults;
	public ListView smartboxList;
	public ListView resultSmartboxList;
	/**
	 * True until the first result page has been shown.
	 */
	boolean initialState;
	
	//search parameters
	int currentPage;
	/**
	 * Page count from the last search reply; more pages are fetched only while currentPage is
	 * below it.
	 */
	int totalPage;
	int totalNum;
	/**
	 * Compared with SCROLL_STATE_IDLE before the list is repainted on message 1295.
	 */
	int scrollState;
	ListView resultListView;
	private List resultItems;
	private NovelAdapter resultAdapter;
	/**
	 * Footer row whose selection by D-pad down triggers the next page.
	 */
	View loadingView;
	/**
	 * True from sending a search request until its reply; onKey ignores paging keys meanwhile, so
	 * a page is not asked for twice.
	 */
	boolean loading;
	/**
	 * First visible row saved before loading another page, reapplied in onMessage when
	 * restoreSelection is set.
	 */
	private int savedPosition;
	private boolean restoreSelection;
	/**
	 * True means loadingView is not attached as footer and should be added when a result page
	 * leaves more pages to load.
	 */
	boolean footerAdded;
	
	public MainSearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		viewFlipper = (ViewFlipper) findViewById(R.id.viewflipper);
		hotWordGrid = (GridView) findViewById(R.id.search_gv);
		hotWordGrid.setOnItemClickListener(this);
		hotWordGrid.setOnTouchListener(new SearchHideTouchListener(this));
		
		backButton = (TextView) findViewById(R.id.search_back);
		backButton.setOnClickListener(new SearchButtonListener(this));
		
		searchImage = (ImageView) findViewById(R.id.search_image);
		searchInput = (EditText) findViewById(R.id.search_input);
		bindSearchButton(searchImage, searchInput);
		
		resultImage = (ImageView) findViewById(R.id.result_image);
		resultInput = (EditText) findViewById(R.id.result_input);
		bindSearchButton(resultImage, resultInput);
		
		clearSearchButton = (ImageView)findViewById(R.id.clear_search_input);
		clearResultButton = (ImageView)findViewById(R.id.clear_result_input);
		
		searchProgress = (ProgressBar)findViewById(R.id.search_progressbar);
		resultProgress = (ProgressBar)findViewById(R.id.result_search_progressbar);
		
		bindSearchInput(searchInput, clearSearchButton);
		bindSearchInput(resultInput, clearResultButton);
		
		//bind clear button event
		bindClearButton(clearSearchButton, searchInput);
		bindClearButton(clearResultButton, resultInput);
		
		lastQuery = "";
		initialState = true;
		
		smartboxList = (ListView) findViewById(R.id.smartbox_listview);
		resultSmartboxList = (ListView) findViewById(R.id.result_smartbox_listview);
		
		// Capacity 5 matches the num=5 parameter of the suggestion request.
		smartboxResults = new ArrayList(5);
		smartboxAdapter = new SearchSuggestionAdapter(this);
		smartboxAdapter.setWords(smartboxResults);
		smartboxList.setAdapter(smartboxAdapter);
		// Both suggestion lists share one adapter, so refreshSmartbox fills both and only their
		// visibility decides which one shows.
		resultSmartboxList.setAdapter(smartboxAdapter);
		smartboxList.setOnItemClickListener(this);
		smartboxList.setOnTouchListener(new SearchViewTouchListener(this));
		
		resultSmartboxList.setOnItemClickListener(this);
		resultSmartboxList.setOnTouchListener(new SearchTouchListener(this));
		
		searchHistory = SearchHistory.getInstance();
		
		noResultTip = (TextView) findViewById(R.id.no_result_tip);
		resultTip = (TextView) findViewById(R.id.result_tip);
		
		resultListView = (ListView) findViewById(R.id.result_list);
		resultItems = new ArrayList();
		resultAdapter = new NovelAdapter(getContext());
		resultAdapter.setOnNovelClickListener(this);
		resultListView.setOnItemClickListener(resultAdapter);
		loadingView = View.inflate(getContext(), R.layout.loadinglayout, null);
		// The footer has not been added yet, so the first reply with more pages will attach it.
		footerAdded = true;
		resultListView.setAdapter(resultAdapter);
		resultListView.setOnScrollListener(new SearchScrollListener(this));
		resultListView.setOnKeyListener(this);
		resultListView.setOnTouchListener(new SearchDropdownTouchListener(this));
		
		//create hotwords conainer
		hotWords = new ArrayList(10);
		Context context = getContext();
		
		// Creates an empty hot-word file if none exists, so the later canWrite check can pass and
		// the first reply can be saved.
		try{
			final String path = context.getFilesDir().getAbsolutePath() 
			+ "/hotwords.txt";
			final File hotwordsFile = new File(path);
			if(!hotwordsFile.exists()){
				hotwordsFile.createNewFile();
			}
		}catch (IOException ioe){
			ioe.printStackTrace();
		}
		
		hotWordsFile = new File(context.getFilesDir().getAbsolutePath() 
				+ "/hotwords.txt");
		// load hot words
		try {
			String hotwordText = FileUtils.readFile(hotWordsFile);
			if(hotwordText != null && hotwordText.length() > 0) {
				// Words are stored as "a#b#c", giving three words here.
				String[] names = hotwordText.split("#");
				if(names != null) {
					for(String word : names) {
						hotWords.add(word);
					}
				}
				
			}
		}catch (IOException ioe) {
			ioe.printStackTrace();
		}
		// Forced, so the hot-word request is sent even when ten or more words are already cached.
		loadHotWords(true);
		
		hotWordAdapter = new SearchKeywordAdapter(this);
		hotWordGrid.setAdapter(hotWordAdapter);
		
		mode = 0;
		currentPage = 0;
		totalPage = 0;
		totalNum = 0;
	}
	
	// starts a new search with the trimmed text of the given input
	void searchFromInput(EditText input){
		String text = input.getText().toString().trim();
		if(text != null && text.length() > 0){
			if(mode == 0){
				smartboxList.setVisibility(View.GONE);
			}else{
				resultSmartboxList.setVisibility(View.GONE);
			}
			keyword = text;
			currentPage = 0;
			totalPage = 0;
			totalNum = 0;
			search(keyword, currentPage, true);
		}
	}
	
	// requests suggestions for the typed query
	void requestSmartbox(String query){
		if(query != null && query.length() >= 0 && AppConfig.isNetworkAvailable()){
			AppConfig.cancelRequest(4378);
			final NetworkRequest smartboxRequest = AppConfig.createRequest(
					"http://novel.wap.example/smartbox.jsp", 4378, this);
			smartboxRequest.useShortConnectTimeout();
			smartboxRequest.useShortReadTimeout();
			smartboxRequest.addParam("num", "5");
			smartboxRequest.addParam("type", "novel");
			smartboxRequest.addParam("key", StringUtils.urlEncode(query));
			if(smartboxRequest != null){
				AppConfig.sendRequest(smartboxRequest);
			}
			lastQuery = query;
			if(mode == 0){
				searchProgress.setVisibility(View.VISIBLE);
			}else{
				resultProgress.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void bindSearchInput(EditText input, ImageView clearButton){
		input.setOnEditorActionListener(new SearchEditorActionListener(this, input));
		input.addTextChangedListener(new SearchTextWatcher(this, input, clearButton));
	}
	
	private void bindSearchButton(ImageView button, EditText input){
		button.setOnClickListener(new SearchClickListener(this, button, input));
		input.setOnFocusChangeListener(new SearchFocusListener(this, button));
		input.setOnTouchListener(new SearchRefreshTouchListener(this));
	}
	
	/**
	 * In history mode lists every history query, plus a trailing clear-history row when history is
	 * non-empty. Otherwise lists history queries containing lastQuery, then server suggestions not
	 * already listed; e.g. history [abc, xyz], lastQuery "ab", results [abc, abd] gives rows abc
	 * and abd. The clear-history row is appended there only when rows exist but the server
	 * returned none.
	 */
	void refreshSmartbox(boolean isHistoryMode){
		smartboxAdapter.clear();
		if(isHistoryMode){
			//show history keywords
			final List keywords = searchHistory.getItems();
			for(int i = 0, count = keywords.size(); i < count; i++){
				smartboxAdapter.addWord((String)keywords.get(i), true);
			}
			
			if(searchHistory.size() > 0){
				//add clear history item
				String clear_history = getContext().getString(R.string.clear_histroy);
				smartboxAdapter.addItem(new SearchKeyword(this, clear_history, false, true));
			}
			
		}else{
			//search match history keywords
			final List keywords = searchHistory.getItems();
			for(int i = 0, count = keywords.size(); i < count; i ++){
				String key = (String) keywords.get(i);
				if(key.contains(lastQuery)){
					smartboxAdapter.addWord(key, true);
				}
			}
			
			//search results
			if(smartboxResults != null){
				for(int i = 0, count = smartboxResults.size(); i < count; i++){
					String s = (String) smartboxResults.get(i);
					if(!smartboxAdapter.contains(s)){
						smartboxAdapter.addKeyword(s);
					}
				}
			}
			
			// onItemClick treats a tap on the last row whose item comes from history as a request
			// to clear history.
			if(smartboxAdapter.getCount() > 0 	/* there are word to prompt */
					&&(smartboxResults == null || smartboxResults.size() == 0)){	/* query result is empty */
				//add clear history item
				String clear_history = getContext().getString(R.string.clear_histroy);
				smartboxAdapter.addItem(new SearchKeyword(this, clear_history, false, true));
			}
			
		}
		smartboxAdapter.notifyDataSetChanged();
		// The list for the current mode is hidden when nothing is left to show.
		int show = View.GONE;
		if(smartboxAdapter.getCount() > 0){
			show = View.VISIBLE;
		}
		if(mode == 0){
			smartboxList.setVisibility(show);
		}else{
			resultSmartboxList.setVisibility(show);
		}
	}
	
	
	private void bindClearButton(ImageView button, EditText input){
		button.setOnClickListener(new SearchClearListener(this, input));
	}
	
	/**
	 * D-pad down onto the loading footer, with the last row visible, fetches the next page or
	 * drops the footer when none remains. Returns false so the list still handles the key.
	 */
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if(!loading){
			switch (keyCode){
			case KeyEvent.KEYCODE_DPAD_DOWN:
				if(resultListView.getSelectedView() == loadingView
						&& resultListView.getLastVisiblePosition() == resultListView.getCount() - 1){
					savedPosition = resultListView.getFirstVisiblePosition();
					restoreSelection = true;
					if(currentPage < totalPage){
						// currentPage counts pages received and page numbers start at 0, so after
						// one page (currentPage 1, totalPage 3) this asks for pageNo 1.
						search(keyword, currentPage, false);
					}else{
						resultListView.removeFooterView(loadingView);
						footerAdded = true;
					}
				}
				break;
			}
			
		}
		return false;
	}
	
	@Override
	public final void loadData() {
		searchInput.clearFocus();
		loading = false;
		restoreSelection = false;
		loadHotWords(false);
		super.loadData();
	}

	/**
	 * Flips back to the first page if results are showing, cancels any pending search, clears the
	 * keyword, both suggestion lists, the keyboard and the result list, and zeroes the paging
	 * counters.
	 */
	public final void resetSearch(){
		if(1 == mode){
			viewFlipper.setInAnimation(getContext(), R.anim.in_leftright);
			viewFlipper.setOutAnimation(getContext(), R.anim.out_leftright);
			viewFlipper.showPrevious();
		}
		mode = 0;
		noResultTip.setVisibility(View.GONE);	
		loading = false;
		AppConfig.cancelRequest(4360);
		keyword = "";
		searchInput.setText(keyword);
		smartboxList.setVisibility(View.GONE);
		resultSmartboxList.setVisibility(View.GONE);
		
		hideKeyboard(searchInput);
		searchInput.clearFocus();
		//clear list
		resultItems.clear();
		currentPage = 0;
		totalPage = 0;
		totalNum = 0;
	}
	
	public final void hideKeyboard(View focusView){
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(focusView.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	public final void showKeyboard(View focusView){
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(focusView, 0);
	}
	
	
	/**
	 * Needs network; sends request 4361 when forced or when fewer than ten words are cached, e.g.
	 * seven cached words trigger a request.
	 */
	private void loadHotWords(boolean force) {
		if (AppConfig.isNetworkAvailable()) {
			int count = 0;
			if (hotWords != null) {
				count = hotWords.size();
			}

			if (force || 10 > count) {
				final NetworkRequest netRequest = AppConfig.createRequest(
						"http://api.wap.example/novel/HotKeywordsServlet", 4361, this);
				if (netRequest != null) {
					netRequest.addParam("aid", "index");
					AppConfig.sendRequest(netRequest);
				}
			}
		}

	}
	
	/**
	 * Hot-word grid rows carry a KeywordViewHolder and start a search with their text; suggestion
	 * rows carry a SearchItemHolder, hide the suggestion list and either clear history or start a
	 * fresh search with the row text.
	 */
	@Override
	public void onItemClick(AdapterView adapterView, 
			View view, int position, long id) {
		Object tag = view.getTag();
		if(tag instanceof KeywordViewHolder){
			KeywordViewHolder holder = (KeywordViewHolder) tag;
			String keyword = (String) holder.keywordText.getText();
			// search() adds this.keyword to history, so the field is set before the call.
			this.keyword = keyword;
			hideKeyboard(view);
			if(keyword != null && keyword.length() > 0){
				search(keyword, 0, true);
				searchInput.setText(keyword);
				// Counts hot-word taps under 1; suggestion taps below count under 2 or 3 depending
				// on item.visible.
				StatsCounters.incrementBookmarkCount(1);
			}
		}else if(tag instanceof SearchItemHolder) {
			SearchItemHolder holder = (SearchItemHolder) tag;
			hideKeyboard(view);
			if (mode == 0) {
				smartboxList.setVisibility(View.GONE);
			} else {
				resultSmartboxList.setVisibility(View.GONE);
			}
			// Server suggestions are dropped so a later refreshSmartbox does not show stale ones.
			if (smartboxResults != null)
				smartboxResults.clear();

			if (holder.item != null
					&& holder.item.fromHistory
					&& (adapterView.getAdapter().getCount() - 1 == position)) {
				searchHistory.clear();
			} else {
				keyword = holder.wordView.getText().toString();
				currentPage = 0;
				totalPage = 0;
				totalNum = 0;
				search(keyword, currentPage, true);
				searchInput.setText(keyword);
				resultInput.setText(keyword);
				if(holder.item != null){
					if(holder.item.visible){
						StatsCounters.incrementBookmarkCount(2);
					}else{
						StatsCounters.incrementBookmarkCount(3);
					}
				}
			}
		}
		
	}
	
	/**
	 * Page 0 clears the list and cancels any running search, so an older reply cannot add to the
	 * new list. Without network it posts 1290 and drops the footer. flipView posts 1284 to the
	 * host handler. A pending suggestion request is cancelled so it cannot reappear over results,
	 * and the query is added to history only when a request was sent.
	 */
	void search(String keyword, int page, boolean flipView){
		if(page == 0){
			resultItems.clear() ;
			AppConfig.cancelRequest(4360);
		}

		if (TextUtils.isEmpty(keyword)) {
			return;
		}

		if (!AppConfig.isNetworkAvailable() && handler != null) {
			final Message msg = handler.obtainMessage();
			msg.what = 1290;
			handler.sendMessage(msg);
			resultListView.removeFooterView(loadingView);
			footerAdded = true;
			loading = false;
			return;
		}
		
		final String encodedKeyword = StringUtils.urlEncode(keyword);
		if (flipView && handler != null) {
			final Message msg = handler.obtainMessage();
			msg.what = 1284;
			handler.sendMessage(msg);
		}
		
		AppConfig.cancelRequest(4378);
		final NetworkRequest searchRequest = AppConfig.createRequest(
				"http://api.wap.example/novel/SearchServlet", 4360, this);
		if (searchRequest != null) {
			searchRequest.addParam("keyword", encodedKeyword);
			searchRequest.addParam("pageNo", page + "");
			searchRequest.addParam("aid", "index");
			AppConfig.sendRequest(searchRequest);
			loading = true;
			searchHistory.addQuery(this.keyword);
		}
	}
	
	/**
	 * Dispatches replies by request id, then passes every reply to the base class. For id 4360 it
	 * clears loading and posts 1297 for a page of novels, 1298 for an empty body or non-zero
	 * returnCode, and 1285 for a parse error or any error other than 7. It then posts 1288 to the
	 * host handler, except after an empty body, where it returns before this and before the base
	 * call.
	 */
	@Override
	public final void onData(byte[] data, int reqid, int error) {
		// dispatch data
		if (reqid == 4360) {
			loading = false;
			if (error == 0) {
				final String textData = StringUtils.bytesToString(data, "utf-8");
				if (TextUtils.isEmpty(textData)) {
					final Message msg = uiHandler
							.obtainMessage(1298);
					uiHandler.sendMessage(msg);
					return;
				}

				final InputSource is = new InputSource(new StringReader(
						textData));

				try {
					final DocumentBuilderFactory factory = DocumentBuilderFactory
							.newInstance();
					final DocumentBuilder db = factory.newDocumentBuilder();
					final Document doc = db.parse(is);
					
					// A missing returnCode, totalPage or totalNum tag throws inside this try and
					// ends in message 1285.
					final Node retCodeElem = doc.getElementsByTagName("returnCode").item(0);
					final Node retCode = retCodeElem.getFirstChild();
					final String codeStr = retCode.getNodeValue();
					int returnCode = Integer.valueOf(codeStr).intValue();
					
					final Message retmsg = uiHandler.obtainMessage();
					retmsg.arg1 = reqid;
					if(returnCode == 0){
						Node totalPageItem = doc.getElementsByTagName("totalPage").item(0);
						totalPage = Integer.valueOf(totalPageItem.getFirstChild().getNodeValue());
						
						Node totalNumItem = doc.getElementsByTagName("totalNum").item(0);
						totalNum = Integer.valueOf(totalNumItem.getFirstChild().getNodeValue());
						
						final NodeList novelNodeList = doc.getElementsByTagName("book");
						if(novelNodeList.getLength() > 0){
							// currentPage advances once per non-empty page, e.g. a first reply
							// with 20 books moves it from 0 to 1; an empty page leaves it
							// unchanged.
							currentPage += 1;
						}
						for (int i = 0; i < novelNodeList.getLength(); i++) {
							final Node item = novelNodeList.item(i);
							int nodeType = item.getNodeType();
							if(Node.ELEMENT_NODE == nodeType){
								final Novel novel = MainMarketView
										.parseNovel((Element) item);
								// Books that parseNovel returns null for are skipped.
								if (novel != null) {
									resultItems.add(novel);
								}
							}
						}
						
						retmsg.what = 1297; 
					}else{
						retmsg.what = 1298; 
					}
					uiHandler.sendMessage(retmsg);
				} catch (final Exception e) {
					Logger.debug(e.toString());
					e.printStackTrace();
					final Message msg = uiHandler.obtainMessage(1285);
					msg.arg1 = reqid;
					uiHandler.sendMessage(msg);
				}
			}else if(7 != error){
				final Message msg = uiHandler.obtainMessage(1285);
				msg.arg1 = reqid;
				uiHandler.sendMessage(msg);
			}

			// send loading finish message
			if (handler != null) {
				final Message msg = handler.obtainMessage();
				msg.what = 1288;
				handler.sendMessage(msg);
			}
		} else if (reqid == 4361) {
			if (error == 0) {
				final String textData = StringUtils.bytesToString(data, "utf-8");
				if (TextUtils.isEmpty(textData)) {
					return;
				}
				
				final InputSource is = new InputSource(new StringReader(textData));

				try {
					final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
					final DocumentBuilder db = factory.newDocumentBuilder();
					final Document doc = db.parse(is);
					
					// Keywords are joined with '#' between them, so keywords a, b, c become
					// "a#b#c"; the last one is appended after the loop to avoid a trailing '#'.
					final NodeList nodeList = doc.getElementsByTagName("keyword");
					if (nodeList.getLength() > 0) {
						StringBuilder sb = new StringBuilder();
						for (int j = 0; j < nodeList.getLength() - 1; j++) {
							final Node node = nodeList.item(j);
							final Node first = node.getFirstChild();
							sb.append(first.getNodeValue());
							sb.append("#");
						}
						
						final Node last = nodeList.item(nodeList.getLength() - 1);

						
						Node first = last.getFirstChild();
						sb.append(first.getNodeValue());
						
						// save hot words
						final File file = hotWordsFile;
						final String hotwordText = sb.toString();
						if (file != null && file.canWrite()) {
							try {
								// false overwrites the file rather than appending.
								FileWriter writer = new FileWriter(file, false);
								writer.write(hotwordText);
								writer.close();
							} catch (IOException ioe) {
								ioe.printStackTrace();
							}
						}
						
						// Sent even when the file could not be written; onMessage then reloads
						// whatever the file holds.
						final Message msg = Message.obtain();
						msg.what = 1299;
						uiHandler.sendMessage(msg);
					}

				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}else if(reqid == 4378){
			if(uiHandler != null){
				// Hides the suggestion spinner whatever the outcome of the request.
				final Message msg = uiHandler.obtainMessage(1301);
				uiHandler.sendMessage(msg);
			}
			if(error == 0){
				final String rawText = StringUtils.bytesToString(data, "utf-8");
				//parse raw text
				if(smartboxResults != null){
					smartboxResults.clear();
				}
				// On success the suggestions are replaced by the parsed list, which may be null,
				// and 1300 redraws the list.
				smartboxResults = parseSmartbox(rawText);
				final Message msg = uiHandler.obtainMessage(1300);
				uiHandler.sendMessage(msg);
			}
		}
		super.onData(data, reqid, error);

	}
	
	/**
	 * Expects an object with totalNum and a results array of objects with a text field;
	 * {"totalNum":2,"results":[{"text":"a"},{"text":"b"}]} gives [a, b]. Returns null for empty
	 * input, totalNum of zero or less, or malformed JSON.
	 */
	private static List parseSmartbox(String input){
		List results = null;
		if(input != null && input.length() > 0){
			try {
				final JSONObject root = new JSONObject(input);
				int totalNum = root.getInt("totalNum");
				if(totalNum > 0){
					final JSONArray rets = root.getJSONArray("results");
					if(rets != null){
						results = new ArrayList(rets.length());
						for(int i = 0; i < rets.length(); i++){
							final JSONObject result = rets.getJSONObject(i);
							if(result != null){
								final String match = result.getString("text");
								results.add(match);
							}
						}
					}
				}
			} catch (final JSONException e) {
				e.printStackTrace();
				results = null;
			}
		}
		return results;
	}
	
	@Override
	public final void onNovelClick(Novel novel) {
		// Passes the tapped novel to the host with code 1281.
		super.sendToHandler(1281, novel);
		//hide smartbox
		if(this.resultSmartboxList.getVisibility() == View.VISIBLE){
			this.resultSmartboxList.setVisibility(View.GONE);
		}
	}
	
	@Override
	public final void onMessage(int what, int arg1) {
		if (what == 1297) {
			// Flips to the result page only when coming from the first page; later pages arrive
			// with mode already 1.
			if(mode == 0){
				viewFlipper.setInAnimation(getContext(), R.anim.in_rightleft);
				viewFlipper.setOutAnimation(getContext(), R.anim.out_rightleft);
				this.viewFlipper.showNext();
			}
			String tipStr = getContext().getString(R.string.result_tip);
			this.resultTip.setText(String.format(tipStr, keyword, totalNum));
			this.resultTip.setVisibility(View.VISIBLE);
			resultAdapter.setNovels(resultItems);
			resultAdapter.notifyDataSetChanged();
			if(currentPage < totalPage){
				// With pages left, the footer is attached once, removed first so it is never
				// doubled, and the adapter is set again so the list rebuilds with it.
				if(footerAdded){
					resultListView.removeFooterView(loadingView);
					resultListView.addFooterView(loadingView);
					resultListView.setAdapter(resultAdapter);
					footerAdded = false;
				}
			}else{
				resultListView.removeFooterView(loadingView);
				footerAdded = true;
			}
			
			// Only the first page scrolls to the top; later pages keep the position, or return to
			// savedPosition when onKey started the load.
			boolean needScroll = (currentPage > 1);
			if(!needScroll){
				resultListView.setSelection(0);
			}
			if(restoreSelection){
				restoreSelection = false;
				resultListView.setSelection(savedPosition);
			}
			mode = 1;
			initialState = false;
			resultInput.setText(keyword);
		} else if (what == 1298) {
			// resetSearch empties keyword, so it is copied first for the no-result tip.
			final String searchKey = keyword;
			resetSearch();
			String tipStr = getContext().getString(R.string.no_result_tip);
			noResultTip.setText(String.format(tipStr, searchKey));
			noResultTip.setVisibility(View.VISIBLE);
		} else if (what == 1285) {
			// The host message is sent only when no page has been loaded yet; a failed later page
			// just drops the footer.
			final boolean showToast = (currentPage == 0);
			if(handler != null && showToast){
				final Message msg = handler.obtainMessage();
				msg.what = 1285;
				handler.sendMessage(msg);
			}
			resultListView.removeFooterView(loadingView);
			footerAdded = true;
		} else if (what == 1299) {
			//load data from file
			try {
				String hotwordText = FileUtils.readFile(hotWordsFile);
				// An empty file leaves the current words in place; hotWords is cleared only when
				// the file has content.
				if(hotwordText != null && hotwordText.length() > 0) {
					String[] names = hotwordText.split("#");
					if(names != null) {
						hotWords.clear();
						for(String word : names) {
							hotWords.add(word);
						}
					}
					
				}
			}catch (IOException ioe) {
				ioe.printStackTrace();
			}
			if(hotWords.size() > 0){
				hotWordGrid.setVisibility(View.VISIBLE);
				hotWordAdapter.notifyDataSetChanged();
			}
		}else if(what == 1295){
			// Repaints the result list for code 4359 only while it is not scrolling.
			if(arg1 == 4359){
				if(this.scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
					this.resultListView.postInvalidate();
				}
			}
		}else if(what == 1300){
			refreshSmartbox(false);
		}else if(what == 1301){
			if(mode == 0){
				searchProgress.setVisibility(View.GONE);
			}else{
				resultProgress.setVisibility(View.GONE);
			}
		}
	}

}
