-- Stand-in for the product server's offer of stream management (XEP-0198) before login: the app
-- reads the stream features once, before it logs in, while Debian's mod_smacks offers <sm/> only
-- after. This offers it there too; mod_smacks does the work once the app sends <enable/> after
-- its session has started. Loaded from stubs/prosody by prosody.cfg.lua.

module:hook("stream-features", function(event)
	if not event.origin.username then
		event.features:tag("sm", { xmlns = "urn:xmpp:sm:3" }):tag("optional"):up():up();
	end
end);
