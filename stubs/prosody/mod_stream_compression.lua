-- Stand-in for the product server's stream compression (XEP-0138, zlib; needs lua-zlib), which
-- the Debian prosody packages no longer carry. The app's partner account asks for it right after
-- its legacy (jabber:iq:auth) login. Loaded from stubs/prosody by prosody.cfg.lua.

local zlib = require "zlib";
local st = require "util.stanza";
local add_filter = require "util.filters".add_filter;

local xmlns_compress = "http://jabber.org/protocol/compress";

module:hook("stream-features", function(event)
	if not event.origin.zlib_compressed then
		event.features:tag("compression", { xmlns = "http://jabber.org/features/compress" })
			:text_tag("method", "zlib"):up();
	end
end);

module:hook("stanza/" .. xmlns_compress .. ":compress", function(event)
	local session = event.origin;
	local method = event.stanza:get_child_text("method");
	if session.zlib_compressed or method ~= "zlib" then
		session.send(st.stanza("failure", { xmlns = xmlns_compress })
			:tag(session.zlib_compressed and "setup-failed" or "unsupported-method"));
		return true;
	end
	-- <compressed/> still goes out plain; everything after it is zlib with a sync flush per write
	session.send(st.stanza("compressed", { xmlns = xmlns_compress }));
	session.zlib_compressed = true;
	local deflate, inflate = zlib.deflate(), zlib.inflate();
	add_filter(session, "bytes/out", function(data) return (deflate(data, "sync")); end, -1000);
	add_filter(session, "bytes/in", function(data) return (inflate(data)); end, 1000);
	session:reset_stream();
	return true;
end);
