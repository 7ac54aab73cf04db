/*
 * Shows a forum module's account screen as two cards: one with account actions and one with forum
 * information, both built from the account the application's forum store holds for the module. On
 * activity creation both cards are hidden and a load task asks the store for any missing forum
 * configuration and user data, supplying saved credentials when the store has none. When the task
 * ends, the cards are rebuilt and shown, the options menu is rebuilt and the progress bar fades
 * out. The options menu offers refresh and, when the account allows it, a search view that opens a
 * search screen. Card rows carry a type string that their click listeners map to other forum
 * screens, and sign-out clears saved credentials and session data.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumConversationActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumPeopleActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSettingsActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.forum.ForumAccount;
import com.wellaren.forum.BaseFragment;
import com.wellaren.task.BaseLoadTask;
import com.wellaren.util.ColorUtils;
import com.wellaren.util.ErrorLogger;
import com.facebook.drawee.view.SimpleDraweeView;
import com.world.news.apps.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is its own search view close and query listener, so onCreateOptionsMenu can
 * register it directly.
 */
public final class ForumAccountFragment extends BaseFragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener {
    /**
     * Latest load task. The refresh action starts a new one only when this is null or its status
     * is FINISHED, so repeated taps don't stack loads. onActivityResult replaces it without that
     * check.
     */
    private LoadAccountTask loadTask;

    /**
     * Card views are looked up in the activity's view tree and stay hidden until the first load
     * task finishes.
     */
    private CardViewNative forumCard;
    private CardViewNative accountCard;
	protected ApplicationContext appContext;
	protected MenuItem searchItem = null;
	/**
	 * Read from the ARG_MODULE_ID argument in onActivityCreated, and passed as ARG_MODULE_ID to
	 * each screen this fragment opens.
	 */
	protected long moduleId;

    /**
     * Fetched from the forum store in onActivityCreated. Both cards and the menu read it, and the
     * load task asks the store to load forum info or the user when the matching field is null.
     */
    private ForumAccount account;
    private SearchView searchView;
  
    @Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this, onCreateOptionsMenu is never called and neither refresh nor search
		// appears.
		this.setHasOptionsMenu(true);
		// The application object must be an ApplicationContext, since config, forumStore and
		// credentialStore are all reached through it.
		this.appContext = (ApplicationContext) this.getActivity().getApplicationContext();
	}
    
    @Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// Only the theme value "DARK" picks the dark layout; any other value gets the light one.
    	if (this.appContext.config.theme.PrimaryBgColor.equals("DARK"))
    		return inflater.inflate(R.layout.forum_account_dark, null);
    	else
    		return inflater.inflate(R.layout.forum_account_light, null);
    }
    
    @Override
	public final void onActivityCreated(Bundle savedInstanceState) {    	
        super.onActivityCreated(savedInstanceState);
        
        // Bundle.getLong returns 0 when the argument is missing, so a fragment created without
        // ARG_MODULE_ID works with module 0.
        this.moduleId = this.getArguments().getLong("ARG_MODULE_ID");
    	
    	//Load Account
    	account = appContext.forumStore.getAccount(moduleId);           
        // Both cards stay hidden here so no empty card shows before onPostExecute fills them.
        this.accountCard = (CardViewNative) this.getActivity().findViewById(R.id.card_account);
        this.accountCard.setVisibility(View.GONE);
        this.forumCard = (CardViewNative) this.getActivity().findViewById(R.id.card_forum);   
        this.forumCard.setVisibility(View.GONE);

        // Started only after the views exist, because onPreExecute and onPostExecute touch the
        // progress bar and the cards.
        loadTask = new LoadAccountTask();							
		loadTask.execute();
    }
    
    @Override
    public final void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Runs again after onPostExecute invalidates the menu, so the search item's visibility
        // follows the freshly loaded account.
        inflater.inflate(R.menu.forum_browse_option_menu, menu);

        // Any failure while setting up the items, such as a bad colour string, is logged and
        // leaves the menu as inflated.
        try {
        	MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
            this.searchItem = menu.findItem(R.id.menu_search);
            // Search shows only when the account allows guest search or is signed in, and only
            // inside MainActivity. In every other case the item is hidden and the icons keep their
            // inflated defaults.
            if ((account.supportsGuestSearch() || account.isSignedIn()) && this.getActivity() instanceof MainActivity) {
            	searchItem.setVisible(true);
            	searchView = (SearchView) searchItem.getActionView();
            	
        		try {
        			searchView.setIconifiedByDefault(true);
                    searchView.setQueryHint(getString(R.string.search_hint));
                    // The searchable configuration comes from the host activity's component. If
                    // the service is missing, the view still works through the query listener
                    // below.
                    final SearchManager searchManager = (SearchManager) this.appContext.getSystemService(Context.SEARCH_SERVICE);
                    if (null != searchManager) {
                    	SearchableInfo searchableInfo = searchManager.getSearchableInfo(getActivity().getComponentName());
    	                searchView.setSearchableInfo(searchableInfo);
                    }
                    // Queries reach onQueryTextSubmit, which opens the search screen itself.
                    searchView.setOnQueryTextListener(this);
                    searchView.setOnCloseListener(this);
        		} catch (Exception ex) {
        			ErrorLogger.log(ex);
        		}
                
                // Icon colour follows the action bar background: when the contrast colour for it
                // is white, white icons are used, and otherwise black. Color.parseColor throws on
                // an unparsable string, which the outer catch logs.
                if (ColorUtils.getContrastColor(Color.parseColor(this.appContext.config.theme.ActionBarBgColor)) == Color.WHITE) {
                	refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
                	searchItem.setIcon(R.drawable.ic_search_white_24dp);
                } else {
                	refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
                	searchItem.setIcon(R.drawable.ic_search_black_24dp);
                }
            } else {
            	searchItem.setVisible(false);
            }
        } catch (Exception ex) {
        	ErrorLogger.log(ex);
        }
        
    }
   
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	    	case R.id.menu_refresh: 
			    // A running task is left alone, so a refresh tap during a load does nothing.
			    if (loadTask == null || loadTask.status == BaseLoadTask.Status.FINISHED) {
			        loadTask = new LoadAccountTask();										
					loadTask.execute();
			    }
				break;
			default:			
				break;
        }     
        // Calling super lets the host activity still see the selection.
        return super.onOptionsItemSelected(item);
    }
    
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for request code 111 reloads the account so the cards reflect a changed
		// sign-in state.
		if (requestCode == 111) {
			loadTask = new LoadAccountTask();							
			loadTask.execute();
		}
	}

	@Override
	public final boolean onClose() {
		// Returning false lets the SearchView carry out its default close behaviour.
		return false;
	}

	@Override
	public final boolean onQueryTextSubmit(String query) {
		// The search screen gets the module id and the raw query text.
		Intent intent = new Intent(appContext, ForumSearchActivity.class);
		intent.putExtra("ARG_MODULE_ID", moduleId);
		intent.putExtra("ARG_SEARCH_QUERY", query);
		getActivity().startActivity(intent);
		// The action view is collapsed once the search screen is launched. Returning true marks
		// the query as handled, so the SearchView starts no search of its own.
		searchItem.collapseActionView();
		return true;
	}

	@Override
	public final boolean onQueryTextChange(String newText) {
		// Returning false leaves text changes to the SearchView's default handling.
		return false;
	}
    
    /**
     * Loads the account in doInBackground and then rebuilds both cards. onPostExecute does not
     * read the Boolean result, so the cards are rebuilt from whatever state the account is in.
     */
    private final class LoadAccountTask extends BaseLoadTask {
		@Override
		protected final void onPreExecute() {
			// getView can be null here. The resulting exception is caught and logged, and the load
			// goes on.
			try {
        		((ProgressBar) ForumAccountFragment.this.getView().findViewById(R.id.progress)).setVisibility(View.VISIBLE);
        	} catch (Exception ex) {
        		ErrorLogger.log(ex);
        	}
		}

		@Override
		protected final Object doInBackground() {
			return loadAccount();
		}

		@Override
		protected final void onPostExecute(final Object result) {
			// The fragment may have been detached while loading. getString, getActivity and the
			// card builders need it attached, so nothing is redrawn then.
			if (ForumAccountFragment.this.isAdded()) {
	            // A fresh card is built from the current account each time. The first load
	            // attaches it with setCard, and later loads take the else branch with the existing
	            // card view.
	            AccountCard newAccountCard = new AccountCard(appContext);
	            newAccountCard.w();
	            if (accountCard.getCard() == null) {
	            	accountCard.setCard(newAccountCard);
	            } else {
	            	accountCard.a(newAccountCard);
	            }
	            accountCard.setVisibility(View.VISIBLE);
	            
	            // Same pattern as the account card, built with the same account state.
	            ForumInfoCard newForumCard = new ForumInfoCard(appContext);
                newForumCard.w();
                if (forumCard.getCard() == null) {
                	forumCard.setCard(newForumCard);
	            } else {
	            	forumCard.a(newForumCard);
	            }
                // After the cards are visible, the menu is invalidated so the search rules run
                // against the new account.
                forumCard.setVisibility(View.VISIBLE);
                // Search depends on the loaded account, so the menu is built again.
                ForumAccountFragment.this.getActivity().invalidateOptionsMenu();
	        	
            	try {
            		// The view is checked again because the fade needs the progress bar. Without
            		// the listener, the bar would show again when the fade ends.
            		if (ForumAccountFragment.this.getView() != null) {
		            	final ProgressBar progress = (ProgressBar) ForumAccountFragment.this.getView().findViewById(R.id.progress);
		        		final Animation fadeOut = AnimationUtils.loadAnimation(ForumAccountFragment.this.getActivity(), R.anim.fade_out_fast);
		        		fadeOut.setAnimationListener(new ProgressHider(progress));
		        		progress.startAnimation(fadeOut);
            		}
            	} catch (Exception ex) {
            		ErrorLogger.log(ex);
            	}
			}
		}

		@Override
		protected final void onCancelled() {
		}

		/**
		 * Forum info is loaded first and only when forumConfig is null, then the user only when
		 * user is null. For example, on a first visit with no store credentials, loadForumInfo
		 * runs, the saved username and password are copied into the forum store, and then loadUser
		 * runs. Any exception is logged and gives false.
		 */
		private Boolean loadAccount() {
			try {			
				if (account.forumConfig == null) {
					appContext.forumStore.loadForumInfo(moduleId);
				}
				
				if (account.user == null) {
					// Saved credentials are copied only when the store has none, so credentials
					// already set in the store are not overwritten.
					if (!appContext.forumStore.hasCredentials()) {
						String username = appContext.credentialStore.getUsername(account);
						String password = appContext.credentialStore.getPassword(account);
						appContext.forumStore.setCredentials(username, password);
					}
					appContext.forumStore.loadUser(moduleId);
				}				
				
				return true;
			} catch (Exception e) {
				ErrorLogger.log(e);
			}
			return false;
		}
	}
    
    /**
     * Started from the sign-out dialog after the local user and saved credentials have been
     * cleared. It has no UI work of its own.
     */
    private final class SignOutTask extends BaseLoadTask {
    	private boolean succeeded;

		@Override
		protected final void onPreExecute() {
		}

		@Override
		protected final Object doInBackground() {	
			// The signOut result is kept in succeeded. The session id and cookies are cleared
			// afterwards whatever signOut returned.
			succeeded = appContext.forumStore.signOut(moduleId);
			//Clear all session data
			appContext.forumStore.sessionId = null;
			appContext.forumStore.cookies = null;
			return null;
		}

		@Override
		protected final void onPostExecute(final Object result) {
		}

		@Override
		protected final void onCancelled() {
		}
	}
    
    /**
     * Account card whose header and rows depend on sign-in state and on what the account supports.
     */
    public final class AccountCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public AccountCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            AccountCardHeader header = new AccountCardHeader(v);
            // The signed-in user name is used only when it is non-empty, and only that branch sets
            // avatarUrl, so any other case shows the generic title with a default avatar.
            if (account.isSignedIn() && !TextUtils.isEmpty(account.user.userName)) {
            	header.A = account.user.userName;
            	header.avatarUrl = account.user.avatarUrl;
            } else {
            	header.A = getString(R.string.account);
            }
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
        	// Rows are rebuilt on each call in a fixed order. Signed out, the card shows Sign in,
        	// plus Sign up when allowed. Signed in, it shows Messages and Conversations when
        	// supported, then Profile and Sign out. For example, a signed-in account that supports
        	// messages but not conversations gets Messages, Profile and Sign out.
        	items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
        	
        	if (!account.isSignedIn()) {
        		AccountItem signInItem = new AccountItem(this);
        		signInItem.label = getString(R.string.sign_in);
                signInItem.type = "SIGNIN";
                signInItem.iconRes =  R.drawable.ic_person_grey600_18dp;
                items.add(signInItem);
        	}
        	
        	// Sign-up needs forumConfig loaded and allowSignUp exactly "1". While forumConfig is
        	// still null, the row is left out.
        	if (!account.isSignedIn() && account.forumConfig != null && account.forumConfig.allowSignUp != null && account.forumConfig.allowSignUp.equals("1")) {
        		AccountItem signUpItem = new AccountItem(this);
        		signUpItem.label = getString(R.string.sign_up);
                signUpItem.type = "SIGNUP";
                signUpItem.iconRes =  R.drawable.ic_person_grey600_18dp;
                items.add(signUpItem);
        	}
     
        	if (account.isSignedIn() && account.supportsMessages()) {
        		AccountItem messagesItem = new AccountItem(this);
        		messagesItem.label = getString(R.string.messages);
        		messagesItem.type = "MESSAGE";
        		messagesItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(messagesItem);
        	}
        	
        	if (account.isSignedIn() && account.supportsConversations()) {
        		AccountItem conversationsItem = new AccountItem(this);
        		conversationsItem.label = getString(R.string.conversations);
        		conversationsItem.type = "CONVERSATION";
        		conversationsItem.iconRes = R.drawable.ic_message_grey600_18dp;
                items.add(conversationsItem);
        	}

        	if (account.isSignedIn()) {
        		AccountItem profileItem = new AccountItem(this);
        		profileItem.label = getString(R.string.profile);
        		profileItem.type = "PROFILE";
        		profileItem.iconRes = R.drawable.ic_account_circle_grey600_48dp;
                items.add(profileItem);
        	}
        	
        	if (account.isSignedIn()) {
        		AccountItem signOutItem = new AccountItem(this);
        		signOutItem.label = getString(R.string.sign_out);
                signOutItem.type = "SIGNOUT";
                signOutItem.iconRes = R.drawable.ic_person_grey600_18dp;
                items.add(signOutItem);
        	}
        	
            return items;
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item, View view) {

            // The row layout from d() must contain row_label, row_value and icon, or the setText
            // calls throw.
            TextView mLabel = (TextView) view.findViewById(R.id.row_label);
            TextView mValue = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            AccountItem accountItem = (AccountItem) item;
            mLabel.setText(accountItem.label);
            // Rows built by c() never set value, so the value view gets null text.
            mValue.setText(accountItem.value);
            icon.setImageResource(accountItem.iconRes);
            // Every row icon gets the same blue tint at alpha 200 of 255.
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }
        
        @Override
    	public final int d() {
    		// Row layout follows the same "DARK" theme test as the fragment layout.
    		if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
    			return R.layout.forum_account_cardwithlist_item_dark;
    		else
    			return R.layout.forum_account_cardwithlist_item_light;
    	}
        
        /**
         * Header with an avatar image and a title, both styled by the theme.
         */
        public final class AccountCardHeader extends it.gmariotti.cardslib.library.a.i {
        	public String avatarUrl;
            public AccountCardHeader(Context context) {
                super(context, R.layout.forum_account_cardwithlist_header_main);
            }

            @Override
            public final void a(View view) {
            	 if (view != null) {
            	    	SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
                 		if (icon != null) {
                 			try {
                 				// An empty or null avatarUrl loads the theme's default avatar
                 				// resource; otherwise the URL is parsed and loaded. Passing the
                 				// old controller lets the view reuse it, and any failure is
                 				// logged, leaving the image unchanged.
                 				if (TextUtils.isEmpty(avatarUrl)) {
                 					if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
         								icon.setController(com.facebook.drawee.a.a.a_2.a.b()
         										.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_dark).a()).a(false).a(icon.getController()).c());
         							else
         								icon.setController(com.facebook.drawee.a.a.a_2.a.b()
         										.a(com.facebook.imagepipeline.l.b_2.a(R.drawable.default_avatar_light).a()).a(false).a(icon.getController()).c());
                 				} else {               					
                 					icon.setController(com.facebook.drawee.a.a.a_2.a.b()
                 							.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(avatarUrl)).a()).a(false).a(icon.getController()).c());
                 				}
                         	} catch (Exception ex) {
                         		ErrorLogger.log(ex);
                         	}
     					}
     					// The title colour follows the theme, using the dark title colour only for
     					// "DARK".
     					TextView mTitle = (TextView) view.findViewById(R.id.card_header_title);                                    
     					if (mTitle != null){
     						mTitle.setText(A);
     						if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
     							mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
     						else
     							mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
     					}
     				}
            }
         
        }
        
        /**
         * Row holding a label, value, icon and type. Its click listener maps the type string to a
         * screen.
         */
        public final class AccountItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public String type;
            public int iconRes;

            public AccountItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardBaseItem) {
                        AccountItem item = (AccountItem) cardBaseItem;
                       	// Each row from c() sets type, so equals is never called on null. A type
                       	// with no branch does nothing.
                       	if (item.type.equals("MESSAGE")) {
    						Intent intent = new Intent(appContext, ForumMessageActivity.class);
    	            		intent.putExtra("ARG_MODULE_ID", moduleId);
    	    				getActivity().startActivity(intent);
                       	} else if (item.type.equals("CONVERSATION")) {
    						Intent intent = new Intent(appContext, ForumConversationActivity.class);
    	            		intent.putExtra("ARG_MODULE_ID", moduleId);
    	    				getActivity().startActivity(intent);
                    	} else if (item.type.equals("SETTINGS")) {
    						Intent intent = new Intent(appContext, ForumSettingsActivity.class);
    	            		intent.putExtra("ARG_MODULE_ID", moduleId);
    	    				getActivity().startActivity(intent);
                    	} else if (item.type.equals("PEOPLE")) {
    						Intent intent = new Intent(appContext, ForumPeopleActivity.class);
    	            		intent.putExtra("ARG_MODULE_ID", moduleId);
    	    				getActivity().startActivity(intent);
                    	} else if (item.type.equals("PROFILE")) {
                    		// Checked again at click time because user is read below, and sign-out
                    		// sets it to null.
                    		if (account.isSignedIn()) {
	                    		Intent intent = new Intent(appContext, ForumProfileActivity.class);
	    	            		intent.putExtra("ARG_MODULE_ID", moduleId);
	    	            		intent.putExtra("ARG_USER_NAME", account.user.userName);
	    	            		intent.putExtra("ARG_USER_ID", account.user.userId);
	    	    				getActivity().startActivity(intent);
                    		}
                    	} else if (item.type.equals("SIGNIN")) {
    						// Sign-in and sign-up start for a result through the activity, with
    						// request codes 3 and 7.
    						Intent intent = new Intent(appContext, ForumSignInActivity.class);
    	            		intent.putExtra("ARG_MODULE_ID", moduleId);
    	    				getActivity().startActivityForResult(intent, 3);
                    	} else if (item.type.equals("SIGNUP")) {
    						Intent intent = new Intent(appContext, ForumSignUpActivity.class);
    	            		intent.putExtra("ARG_MODULE_ID", moduleId);
    	    				getActivity().startActivityForResult(intent, 7);
                    	} else if (item.type.equals("SIGNOUT")) {
                    		// A confirmation dialog is shown first. "No" just dismisses it, while
                    		// "Yes" clears the local state and then signs out.
                    		new AlertDialog.Builder(getActivity())
        					.setIcon(android.R.drawable.ic_dialog_alert)
        					.setMessage(getString(R.string.sign_out_prompt))
        					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
        						@Override
        						public final void onClick(final DialogInterface dialog, final int which) {
        							//Clear Username & Password
									account.user = null;
									// The local user and saved credentials are cleared before the
									// sign-out task is started, so a later load can't reuse them.
									appContext.credentialStore.setUsername(account, null);
									appContext.credentialStore.setPassword(account, null);
        							//Call sign out async task
    								new SignOutTask().execute();
    								// Only MainActivity is refreshed; other hosts keep the current
    								// cards until the next load.
    								if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).refresh();
        						}
        					})
        					.setNegativeButton(getString(R.string.no), null)
        					.show();
                    	}
                    }
                });
            }

        }       
    }
    
    /**
     * Forum card with a fixed title. It lists People when member browsing is allowed, and always
     * lists Statistics.
     */
    public final class ForumInfoCard extends it.gmariotti.cardslib.library.prototypes.a_2 {
        private List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> items;

        public ForumInfoCard(Context context) {
            super(context);
        }

        @Override
        protected final it.gmariotti.cardslib.library.a.i a() {
            // The header title is always the generic forum string.
            ForumCardHeader header = new ForumCardHeader(v);
            header.A = getString(R.string.forum);
            return header;
        }

        @Override
        protected final void b() {
            a(false);
        }

        @Override
        protected final List<it.gmariotti.cardslib.library.prototypes.a_2.c_2> c() {
        	items = new ArrayList<it.gmariotti.cardslib.library.prototypes.a_2.c_2>();
        
        	// People needs forumConfig loaded, the member list not disabled, and either
        	// allowGuestMemberList exactly "1" or a signed-in account. For example, a guest on a
        	// forum with allowGuestMemberList "0" sees only Statistics.
        	if (account.forumConfig != null && !account.isMemberListDisabled()
        			&& ((account.forumConfig.allowGuestMemberList != null && account.forumConfig.allowGuestMemberList.equals("1")) || account.isSignedIn())) {
	        	ForumInfoItem peopleItem = new ForumInfoItem(this);
	        	peopleItem.label = getString(R.string.people);
	            peopleItem.type = "PEOPLE";
	            peopleItem.iconRes = R.drawable.ic_group_grey600_48dp;
	            items.add(peopleItem);
        	}      

    		// Statistics is added with no condition, so this card always has at least one row.
    		ForumInfoItem statisticsItem = new ForumInfoItem(this);
    		statisticsItem.label = getString(R.string.statistics);
            statisticsItem.type = "STATISTICS";
            statisticsItem.iconRes =  R.drawable.ic_view_list_grey600_18dp;
            items.add(statisticsItem);
        	
            return items;
        }

        @Override
        public final View a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 item, View view) {

            // Binds a row the same way as the account card, including a null value and the same
            // icon tint.
            TextView mLabel = (TextView) view.findViewById(R.id.row_label);
            TextView mValue = (TextView) view.findViewById(R.id.row_value);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);

            ForumInfoItem infoItem = (ForumInfoItem) item;
            mLabel.setText(infoItem.label);
            mValue.setText(infoItem.value);
            icon.setImageResource(infoItem.iconRes);
            icon.setColorFilter(Color.argb(200, 60, 178, 239));
            return view;
        }
        
        @Override
    	public final int d() {
    		// Row layout follows the same theme test as the account card.
    		if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
    			return R.layout.forum_account_cardwithlist_item_dark;
    		else
    			return R.layout.forum_account_cardwithlist_item_light;
    	}
        
        /**
         * Header whose icon is hidden when iconUrl is empty and otherwise loaded from the URL.
         */
        public final class ForumCardHeader extends it.gmariotti.cardslib.library.a.i {
        	public String iconUrl;

	        public ForumCardHeader(Context context) {
	            super(context, R.layout.forum_account_cardwithlist_header_main);
	        }
	
	        @Override
	        public final void a(View view) {
	     		if (view != null) {
		    		SimpleDraweeView icon = (SimpleDraweeView) view.findViewById(R.id.card_header_ico);
	         		if (icon != null) {
	         			// Unlike the account header, there is no default image here: an empty URL
	         			// hides the icon view.
	         			if (TextUtils.isEmpty(iconUrl)) {
	         				icon.setVisibility(View.GONE);
	         			} else {
	         				try {
	         					icon.setController(com.facebook.drawee.a.a.a_2.a.b()
	         							.a(com.facebook.imagepipeline.l.b_2.a(Uri.parse(iconUrl)).a()).a(false).a(icon.getController()).c());
	         				} catch (Exception ex) {
	         					ErrorLogger.log(ex);
	         				}
	         			}
					}
					// The title colour follows the theme in the same way as the account header.
					TextView mTitle = (TextView) view.findViewById(R.id.card_header_title);                                    
					if (mTitle != null){
						mTitle.setText(A);
						if (appContext.config.theme.PrimaryBgColor.equals("DARK"))
							mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_dark_title));
						else
							mTitle.setTextColor(appContext.getResources().getColor(R.color.theme_light_title));
					}
				}
	        }
	     
	    }
        
        /**
         * Forum row with the same fields as the account row. Its listener handles only STATISTICS
         * and PEOPLE.
         */
        public final class ForumInfoItem extends it.gmariotti.cardslib.library.prototypes.a_2.a_3 {
            public String label;
            public String value;
            public String type;
            public int iconRes;

            public ForumInfoItem(it.gmariotti.cardslib.library.a.b_2 card) {
                super(card);
                a(new it.gmariotti.cardslib.library.prototypes.a_2.d_2() {
                    @Override
                    public final void a(it.gmariotti.cardslib.library.prototypes.a_2.c_2 cardBaseItem) {
                        ForumInfoItem item = (ForumInfoItem) cardBaseItem;
                       	// Both screens get only the module id; a type with no branch does nothing.
                       	if (item.type.equals("STATISTICS")) {
    						Intent intent = new Intent(appContext, ForumStatisticsActivity.class);
    	            		intent.putExtra("ARG_MODULE_ID", moduleId);
    	    				getActivity().startActivity(intent);					
						} else if (item.type.equals("PEOPLE")) {
							Intent intent = new Intent(appContext, ForumPeopleActivity.class);
		            		intent.putExtra("ARG_MODULE_ID", moduleId);
		    				getActivity().startActivity(intent);
						}
                    }
                });
            }

        }       
    }
    
    /**
     * Fade-out listener that hides the progress bar once the animation ends.
     */
    final class ProgressHider implements Animation.AnimationListener {
		private ProgressBar progressBar;
		public ProgressHider(ProgressBar progressBar) {
			this.progressBar = progressBar;  
		   }
		public void onAnimationStart(Animation animation) {
		}
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationEnd(Animation animation) {
			// Setting GONE at the end keeps the bar from reappearing after the fade and frees its
			// layout space.
			progressBar.setVisibility(View.GONE);
	     }
	}

}
