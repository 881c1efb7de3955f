/*
 * Presents the chat screen. It builds a ChatViewModel from the given account, contact and
 * attachment, binds commands to the ChatView, and registers itself with the view while started or
 * resumed. The commands share this controller's view model and flags. The edit command clears
 * canStart and canEdit and refreshes the clear and target commands, while text changes set hasText
 * and refresh the send command. Every command reads viewModel when invoked, so createViewModel
 * must run first. onBindView must finish before text changes arrive, because onTextChanged updates
 * sendCommand.
 */
package unnamed;

import util.SettingsMap;
import util.StringUtils;

public class ChatViewController extends AbstractPresenter implements ChatViewListener {
	/**
	 * Enables openTargetCommand; the edit command clears it and nothing in this class sets it
	 * back.
	 */
	boolean canStart = true;
	boolean started = false;
	/**
	 * Set by onTextChanged and read by SendTextCommand when deciding whether sending is enabled.
	 */
	boolean hasText = false;
	/**
	 * Makes the edit command one-shot: once it runs this stays false, so its canExecute returns
	 * false afterwards.
	 */
	boolean canEdit = true;
	
	/**
	 * Destination of openTargetCommand and also the view model's back route.
	 */
	ChatItem2 targetRoute;
	Command openTargetCommand;
	Command editCommand;
	private Command openContactsCommand;
	private Command openFileCommand;
	private Command attachCommand;
	private Command openCameraCommand;
	private Command clearCommand;
	private ArgumentCommand cancelCommand;
	private ArgumentCommand sendCommand;
	private ArgumentCommand stickerCommand;
	private ArgumentCommand stickerMenuCommand;
	private Command recordCommand;
	private ArgumentCommand downloadCommand;
	private String initialText;
	private ChatItem2 contactsRoute;
	private ChatItem2 cameraRoute;
	private ChatItem2 fileRoute;
	private ChatItem2 extraRoute;
	private Account account;
	private Contact contact;
	private TypedPayload attachment;
	private final boolean allowEditing;
	
	/**
	 * Only stores its arguments; userProfileRoute is kept as extraRoute and becomes the view
	 * model's route in createViewModel.
	 */
	public ChatViewController(ChatItem2 targetRoute, ChatItem2 contactsRoute, ChatItem2 cameraRoute, ChatItem2 fileRoute, ChatItem2 userProfileRoute, Account account, Contact contact, TypedPayload attachment, boolean allowEditing) {	
		this.targetRoute = targetRoute;
		this.contactsRoute = contactsRoute;
		this.cameraRoute = cameraRoute;
		this.fileRoute = fileRoute;
		this.extraRoute = userProfileRoute;
		this.account = account;
		this.contact = contact;
		this.attachment = attachment;
		this.allowEditing = allowEditing;
	}
	
	@Override
	protected ControllerModel createViewModel() {
		// Assigned to the inherited field as well as returned, because the commands read viewModel
		// at run time rather than a local.
		this.viewModel = new ChatViewModel();
		ChatViewModel model = (ChatViewModel) viewModel;
		model.setCallStateValue(attachment);
		// Account and contact must both be set or both be null. Both set initialises the model
		// with the account's roster, one alone throws, and both null skips initialisation.
		if(account != null && contact != null) {
			model.init(AccountManager.getRoster(account), account, contact);
			if (initialText != null) {
				model.setAlias(initialText);
			}
		} 
		else if (account != null || contact != null) {
			throw new IllegalArgumentException("ChatViewModel must be initialized with both, or neither account and model");
		}
		
		// The typing flag follows the app-wide send-receipts setting.
		model.setTyping(AppConfig.getInstance().isSendReceipts());
		model.setAutoReply(this.allowEditing);
		model.setRoute(this.extraRoute);
		model.setBackRoute(this.targetRoute);
		return model;
	}
	
	@Override
	protected Class getViewClass() {
		return ChatView.class;
	}

	@Override
	protected void onBindView() {
		final ChatView model = (ChatView) view;	
		// editCommand is bound first but calls update on clearCommand and openTargetCommand when
		// executed, so it must not run before this method has also bound those two.
		bindEditCommand(model);
		bindTargetCommand(model);
		bindDownloadCommand(model);
		bindRecordCommand(model);
		bindStickerCommand(model);
		bindSendCommand(model);
		bindAttachmentCommand(model);
		bindCancelCommand(model);
		bindClearCommand(model);
		bindPasteCommand(model);
		bindPhotoCommand(model);
		bindAttachCommand(model);
		bindSelectionCommand(model);
		bindContactsCommand(model);
		bindCameraCommand(model);
		bindFileCommand(model);
		bindStickerListener(model);
		bindRecordingListener(model);
	}

	/**
	 * Installs RouteCommand, which navigates to a route built by the view model whenever the model
	 * reports one.
	 */
	private void bindRecordingListener(final ChatView model) {
		model.setRouteCommand(new RouteCommand(this));
	}

	private void bindStickerListener(final ChatView model) {
		stickerCommand = new SelectItemCommand(this);
		model.setStickerCommand(stickerCommand);
	}

	private void bindSelectionCommand(final ChatView model) {
		model.setSelectionCommand(new OpenModelCommand(this));
	}
	
	private void bindCameraCommand(final ChatView model) {
		openCameraCommand = new Command() {
			@Override
			public void execute() {
				// Rechecks canExecute, so a direct call without both an account and a contact does
				// nothing.
				if (canExecute()) {
					// Writes account and contact into the parameters of the cameraRoute object
					// itself, so the values stay on that route between calls.
					cameraRoute.getParams().setValue("account", ((ChatViewContract)viewModel).getAccount());
					cameraRoute.getParams().setValue("contact", ((ChatViewContract)viewModel).getContact());
					// Returning from the camera leads to the roster index, not back to this chat.
					ChatItem2 routeBack = new ChatItem2(Routes.ROSTER, ActionKeys.INDEX, new SettingsMap());
					cameraRoute.getParams().setValue("routeBack", routeBack);
					applicationContext.attachView(cameraRoute);
				}
			}

			@Override
			public boolean canExecute() {
				return ((ChatViewContract)viewModel).getAccount() != null && 
						((ChatViewContract)viewModel).getContact() != null;
			}
		};
		
		model.setOpenCameraCommand(openCameraCommand);
	}
	
	private void bindPasteCommand(final ChatView model) {
		model.setPasteCommand(new ChatCopyCommand(this));
	}
	
	private void bindClearCommand(final ChatView model) {
		// Kept in a field because the edit command refreshes it.
		clearCommand = new RefreshAction2(this);
		model.setClearCommand(clearCommand);
	}
	
	private void bindCancelCommand(final ChatView model) {
		cancelCommand = new SelectionHandler(this);
		model.setCancelCommand(cancelCommand);
	}
	
	private void bindAttachmentCommand(final ChatView model) {
		attachCommand = new OpenContactAction(this);
		model.setAttachCommand(attachCommand);
	}
	
	private void bindSendCommand(final ChatView model) {
		// Kept in a field because onTextChanged refreshes it.
		sendCommand = new SendTextCommand(this);
		model.setSendCommand(sendCommand);
	}
	
	private void bindStickerCommand(final ChatView model) {
		stickerMenuCommand = new OpenFileCommand(this);
		model.setStickerMenuCommand(stickerMenuCommand);
	}
	
	private void bindRecordCommand(final ChatView model) {
		recordCommand = new ContactActionCommand(this);
		model.setRecordCommand(recordCommand);
	}
	
	private void bindDownloadCommand(final ChatView model) {
		downloadCommand = new ArgumentCommand() {
			@Override
			public void execute(final ValueProvider modelBoundObject) {
				if (modelBoundObject == null) {
					throw new NullPointerException("attempt to pass a Null modelBoundObject into downloadCommand in ChatViewController");
				}
				
				final Object parm = modelBoundObject.getValue();
				// A null or non-FileTransferModel value raises NullPointerException rather than
				// ClassCastException.
				if (parm == null || !(parm instanceof FileTransferModel)) {
					throw new NullPointerException("attempt to pass invalid data into downloadCommand in ChatViewController: " + parm);
				}
			}

			@Override
			public boolean canExecute(final ValueProvider modelBoundObject) {
				// Enabled only while the view model reports its typing indicator.
				final ChatViewContract model = (ChatViewContract)viewModel;
				return model.isTypingIndicator();
			}
		};
		
		model.setDownloadCommand(downloadCommand);
	}
	
	private void bindTargetCommand(final ChatView model) {
		// Opens targetRoute while canStart holds, which stops being true once the edit command has
		// run.
		openTargetCommand = new Command() {
			@Override
			public void execute() {
				applicationContext.attachView(targetRoute);
			}

			@Override
			public boolean canExecute() {
				return canStart;
			}
		};
		
		model.setOpenTargetCommand(openTargetCommand);
	}
	
	private void bindEditCommand(final ChatView model) {
		editCommand = new Command() {
			@Override
			public void execute() {
				// Blocks the model and clears canStart and canEdit, then refreshes this command,
				// the clear command and the target command so the view re-queries their enabled
				// state.
				final ChatViewContract model = (ChatViewContract)viewModel;
				model.setBlocked(true);
				canStart = false;
				started = true;
				canEdit = false;
				
				update();
				clearCommand.update();
				openTargetCommand.update();
			}

			@Override
			public boolean canExecute() {
				final ChatViewContract model = (ChatViewContract)viewModel;
				// Requires the model to be ready and this command not yet run.
				return model.isReady() && canEdit;
			}
		};
		
		model.setEditCommand(editCommand);
	}
	
	private void bindContactsCommand(final ChatView model) {
		openContactsCommand = new Command() {
			@Override
			public void execute() {
				if (canExecute()) {
					// Like the camera command, writes into the route's own parameters before
					// attaching it.
					contactsRoute.getParams().setValue("account", ((ChatViewContract)viewModel).getAccount());
					contactsRoute.getParams().setValue("contact", ((ChatViewContract)viewModel).getContact());
					// The back route reopens the chat with the same account and contact.
					ChatItem2 routeBack = new ChatItem2(Routes.CHAT, ActionKeys.CHAT,
							new SettingsMap().setValue("account", ((ChatViewContract)viewModel).getAccount()).
							setValue("contact", ((ChatViewContract)viewModel).getContact()));
					contactsRoute.getParams().setValue("routeBack", routeBack);
					applicationContext.attachView(contactsRoute);
				}
			}

			@Override
			public boolean canExecute() {
				return ((ChatViewContract)viewModel).getAccount() != null && 
						((ChatViewContract)viewModel).getContact() != null;
			}
		};
		
		model.setOpenContactsCommand(openContactsCommand);
	}
	
	private void bindFileCommand(final ChatView model) {
		openFileCommand = new Command() {
			@Override
			public void execute() {
				if (canExecute()) {
					// Unlike the contacts and camera commands, no back route is set on fileRoute.
					fileRoute.getParams().setValue("account", ((ChatViewContract)viewModel).getAccount());
					fileRoute.getParams().setValue("contact", ((ChatViewContract)viewModel).getContact());
					applicationContext.attachView(fileRoute);
				}
			}

			@Override
			public boolean canExecute() {
				return ((ChatViewContract)viewModel).getAccount() != null && 
					((ChatViewContract)viewModel).getContact() != null;
			}
		};
		
		model.setOpenFileCommand(openFileCommand);	
	}
	
	private void bindPhotoCommand(final ChatView model) {
		model.setPhotoCommand(new PhotoCommand(this));
	}
	
	private void bindAttachCommand(final ChatView model) {
		model.setAttachItemCommand(new AttachItemCommand(this));
	}

	/**
	 * Registering on start and resume pairs with unregistering on stop and pause.
	 */
	@Override
	protected void onStart() {
		((ChatView)this.view).register(this);
	}

	@Override
	protected void onStop() {
		((ChatViewModel)this.viewModel).destroy();

		// Unregistering is skipped when no view is attached.
		if(this.view != null) {
			((ChatView)this.view).register(null);
		}
	}

	/**
	 * Pause destroys the view model just as stop does; onResume re-registers the listener but does
	 * not rebuild the model.
	 */
	@Override
	protected void onPause() {
		((ChatViewModel)this.viewModel).destroy();
		
		((ChatView)this.view).register(null);
	}

	@Override
	protected void onResume() {
		((ChatView)this.view).register(this);
	}
	
	/**
	 * Recomputes hasText from the StringUtils emptiness test, for example "" gives false and "hi"
	 * gives true, then refreshes sendCommand so the view re-queries whether sending is enabled.
	 */
	public void onTextChanged(String text) {
		if (StringUtils.isEmpty(text)) {
			hasText = false;
		} else {
			hasText = true;
		}
		sendCommand.update();
	}

	/**
	 * Resolves the clipboard holder through ServiceLocator; the reflective lookup's checked
	 * exceptions are printed and rethrown as Error, so callers need no handling.
	 */
	final TextHolder getClipboardService() {
		try {
			return (TextHolder) ServiceLocator.create(TextHolder.class);
		} catch (final IllegalAccessException ex) {
			ex.printStackTrace();
			throw new Error("IClipboard not registered in IOC");
		} catch (final InstantiationException ex) {
			ex.printStackTrace();
			throw new Error("IClipboard not registered in IOC");
		}		
	}
	

	/**
	 * Same lookup pattern as the clipboard, for ContentHandlerService.
	 */
	final ContentHandlerService getContentHandlerService() {
		try {
			return (ContentHandlerService) ServiceLocator.create(ContentHandlerService.class);
		} catch (final IllegalAccessException ex) {
			ex.printStackTrace();
			throw new Error("ContentHandlerService not registered in IOC");
		} catch (final InstantiationException ex) {
			ex.printStackTrace();
			throw new Error("ContentHandlerService not registered in IOC");
		}		
	}

}
