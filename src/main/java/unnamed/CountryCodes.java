/*
 * Maps an integer code to a fixed display label that combines a country or region name with a
 * dialing prefix in parentheses, using one large switch. Several codes share a label through
 * fall-through, codes absent from the switch yield an empty string, and nothing is cached or
 * looked up elsewhere, so each call is a pure table lookup.
 */
package unnamed;

public class CountryCodes {
	
	/**
	 * Never throws and never returns null: a matched case returns its label, and anything else,
	 * including zero, negatives or values above 901, returns the empty string set on the next
	 * line. For example, 262 returns Germany (+49) and 999 returns an empty string.
	 */
	public static String getCountryForMcc(int networkType) {
		// The empty string is the result for every unmatched code, so callers should test
		// isEmpty() rather than null to detect an unknown code.
		String countryNetworkName = "";
		// Each case assigns and breaks, so exactly one label is chosen; cases are listed in
		// ascending code order, which makes a new code easy to place but has no effect on
		// matching.
		switch (networkType) {
		  // The 2xx codes carry mostly European labels, from 202 for Greece up to 297 for
		  // Montenegro, with gaps such as 203, 205 or 224 that fall to the empty result.
		  case 202: 
			  countryNetworkName = "Greece (+30)";
			  break;
		  case 204: 
			  countryNetworkName = "Netherlands (+31)";
			  break;
		  case 206: 
			  countryNetworkName = "Belgium (+32)";
			  break;
		  case 208: 
			  countryNetworkName = "France (+33)";
			  break;
		  // Label prefixes do not follow code order: 212 gives Monaco (+377) while the next code
		  // 213 gives Andorra (+376).
		  case 212: 
			  countryNetworkName = "Monaco (+377)";
			  break;
		  case 213: 
			  countryNetworkName = "Andorra (+376)";
			  break;
		  case 214: 
			  countryNetworkName = "Spain (+34)";
			  break;
		  case 216: 
			  countryNetworkName = "Hungary (+36)";
			  break;
		  // Adjacent codes 218, 219 and 220 are separate labels, so every number needs its own
		  // case unless fall-through is used on purpose.
		  case 218: 
			  countryNetworkName = "Bosnia & Herzegov. (+387)";
			  break;
		  case 219: 
			  countryNetworkName = "Croatia (+385)";
			  break;
		  case 220: 
			  countryNetworkName = "Serbia (+381)";
			  break;
		  case 222: 
			  countryNetworkName = "Italy (+39)";
			  break;
		  case 226: 
			  countryNetworkName = "Romania (+40)";
			  break;
		  case 228: 
			  countryNetworkName = "Switzerland (+41)";
			  break;
		  case 230: 
			  countryNetworkName = "Czech Rep. (+420)";
			  break;
		  case 231: 
			  countryNetworkName = "Slovakia (+421)";
			  break;
		  case 232: 
			  countryNetworkName = "Austria (+43)";
			  break;
		  // 234 has no body and falls through to 235, so both codes return United Kingdom (+44);
		  // deleting the empty case would make 234 return the empty string.
		  case 234: 
		  case 235: 
			  countryNetworkName = "United Kingdom (+44)";
			  break;
		  case 238: 
			  countryNetworkName = "Denmark (+45)";
			  break;
		  case 240: 
			  countryNetworkName = "Sweden (+46)";
			  break;
		  case 242: 
			  countryNetworkName = "Norway (+47)";
			  break;
		  case 244: 
			  countryNetworkName = "Finland (+358)";
			  break;
		  case 246: 
			  countryNetworkName = "Lithuania (+370)";
			  break;
		  case 247: 
			  countryNetworkName = "Latvia (+371)";
			  break;
		  case 248: 
			  countryNetworkName = "Estonia (+372)";
			  break;
		  // 250 is followed directly by 255, so 251 through 254 all return the empty string.
		  case 250: 
			  countryNetworkName = "Russian Federation (+7)";
			  break;
		  case 255: 
			  countryNetworkName = "Ukraine (+380)";
			  break;
		  case 257: 
			  countryNetworkName = "Belarus (+375)";
			  break;
		  case 259: 
			  countryNetworkName = "Moldova (+373)";
			  break;
		  // 260 and 262 are separate entries; 261 between them is unmatched and yields an empty
		  // result.
		  case 260: 
			  countryNetworkName = "Poland (+48)";
			  break;
		  case 262: 
			  countryNetworkName = "Germany (+49)";
			  break;
		  case 266: 
			  countryNetworkName = "Gibraltar (+350)";
			  break;
		  case 268: 
			  countryNetworkName = "Portugal (+351)";
			  break;
		  case 270: 
			  countryNetworkName = "Luxembourg (+352)";
			  break;
		  case 272: 
			  countryNetworkName = "Ireland (+353)";
			  break;
		  case 274: 
			  countryNetworkName = "Iceland (+354)";
			  break;
		  case 276: 
			  countryNetworkName = "Albania (+355)";
			  break;
		  case 278: 
			  countryNetworkName = "Malta (+356)";
			  break;
		  case 280: 
			  countryNetworkName = "Cyprus (+357)";
			  break;
		  // A label's prefix can have one, two or three digits after the plus, as 286 Turkey (+90)
		  // against 282 Georgia (+995) shows.
		  case 282: 
			  countryNetworkName = "Georgia (+995)";
			  break;
		  case 283: 
			  countryNetworkName = "Armenia (+374)";
			  break;
		  case 284: 
			  countryNetworkName = "Bulgaria (+359)";
			  break;
		  case 286: 
			  countryNetworkName = "Turkey (+90)";
			  break;
		  case 288: 
			  countryNetworkName = "Faroe Islands (+298)";
			  break;
		  case 290: 
			  countryNetworkName = "Greenland (+299)";
			  break;
		  case 293: 
			  countryNetworkName = "Slovenia (+386)";
			  break;
		  case 294: 
			  countryNetworkName = "Macedonia (+389)";
			  break;
		  case 295: 
			  countryNetworkName = "Liechtenstein (+423)";
			  break;
		  case 297: 
			  countryNetworkName = "Montenegro (+382)";
			  break;
		  // The 3xx codes carry North American and Caribbean labels; 302 (Canada) and the United
		  // States codes both carry +1, so the prefix alone cannot tell these labels apart.
		  case 302: 
			  countryNetworkName = "Canada (+1)";
			  break;
		  case 308: 
			  countryNetworkName = "St. Pierre & Miquelon (+508)";
			  break;
		  // 310, 311, 313 and 316 fall through to one assignment and all return United States
		  // (+1); 312, 314 and 315 have no case and return the empty string.
		  case 310: 
		  case 311: 
		  case 313: 
		  case 316: 
			  countryNetworkName = "United States (+1)";
			  break;
		  case 334: 
			  countryNetworkName = "Mexico (+52)";
			  break;
		  // Caribbean labels from here on write four-digit prefixes such as +1876, while Canada
		  // and the United States use +1 alone.
		  case 338: 
			  countryNetworkName = "Jamaica (+1876)";
			  break;
		  case 340: 
			  countryNetworkName = "French Guiana (+594)";
			  break;
		  case 342: 
			  countryNetworkName = "Barbados (+1246)";
			  break;
		  case 344: 
			  countryNetworkName = "Antigua and Barbuda (+1268)";
			  break;
		  case 346: 
			  countryNetworkName = "Cayman Islands (+1345)";
			  break;
		  case 348: 
			  countryNetworkName = "British Virgin Islands (+284)";
			  break;
		  case 350: 
			  countryNetworkName = "Bermuda (+1441)";
			  break;
		  case 352: 
			  countryNetworkName = "Grenada (+1473)";
			  break;
		  case 354: 
			  countryNetworkName = "Montserrat (+1664)";
			  break;
		  case 356: 
			  countryNetworkName = "Saint Kitts and Nevis (+1869)";
			  break;
		  case 358: 
			  countryNetworkName = "Saint Lucia (+1758)";
			  break;
		  case 360: 
			  countryNetworkName = "St. Vincent & Gren. (+1784)";
			  break;
		  // 362 and 363 are consecutive and distinct labels, as are 364, 365 and 366 below.
		  case 362: 
			  countryNetworkName = "Netherlands Antilles (+599)";
			  break;
		  case 363: 
			  countryNetworkName = "Aruba (+297)";
			  break;
		  case 364: 
			  countryNetworkName = "Bahamas (+1242)";
			  break;
		  case 365: 
			  countryNetworkName = "Anguilla (+1264)";
			  break;
		  case 366: 
			  countryNetworkName = "Dominica (+1767)";
			  break;
		  case 368: 
			  countryNetworkName = "Cuba (+53)";
			  break;
		  case 370: 
			  countryNetworkName = "Dominican Republic (+1809)";
			  break;
		  case 372: 
			  countryNetworkName = "Haiti (+509)";
			  break;
		  case 374: 
			  countryNetworkName = "Trinidad and Tobago (+1868)";
			  break;
		  case 376: 
			  countryNetworkName = "Virgin Islands, U.S. (+1340)";
			  break;
		  // The 4xx range begins at 400; every code from 377 to 399 is unmatched and returns the
		  // empty string.
		  case 400: 
			  countryNetworkName = "Azerbaijan (+994)";
			  break;
		  case 401: 
			  countryNetworkName = "Kazakhstan (+73)";
			  break;
		  case 402: 
			  countryNetworkName = "Bhutan (+975)";
			  break;
		  // 404 falls through to 405, so both return India (+91); 403 and 406 through 409 return
		  // the empty string.
		  case 404: 
		  case 405: 
			  countryNetworkName = "India (+91)";
			  break;
		  case 410: 
			  countryNetworkName = "Pakistan (+92)";
			  break;
		  // 412 to 422 form an unbroken run of single-code labels, after which 423 is skipped, so
		  // 423 returns an empty string and 424 resumes the list.
		  case 412: 
			  countryNetworkName = "Afghanistan (+93)";
			  break;
		  case 413: 
			  countryNetworkName = "Sri Lanka (+94)";
			  break;
		  case 414: 
			  countryNetworkName = "Burma (+95)";
			  break;
		  case 415: 
			  countryNetworkName = "Lebanon (+961)";
			  break;
		  case 416: 
			  countryNetworkName = "Jordan (+962)";
			  break;
		  case 417: 
			  countryNetworkName = "Syrian Arab Republic (+963)";
			  break;
		  case 418: 
			  countryNetworkName = "Iraq (+964)";
			  break;
		  case 419: 
			  countryNetworkName = "Kuwait (+965)";
			  break;
		  case 420: 
			  countryNetworkName = "Saudi Arabia (+966)";
			  break;
		  case 421: 
			  countryNetworkName = "Yemen (+967)";
			  break;
		  case 422: 
			  countryNetworkName = "Oman (+968)";
			  break;
		  case 424: 
			  countryNetworkName = "United Arab Emirates (+971)";
			  break;
		  case 425: 
			  countryNetworkName = "Israel (+972)";
			  break;
		  case 426: 
			  countryNetworkName = "Bahrain (+973)";
			  break;
		  case 427: 
			  countryNetworkName = "Qatar (+974)";
			  break;
		  case 428: 
			  countryNetworkName = "Mongolia (+976)";
			  break;
		  case 429: 
			  countryNetworkName = "Nepal (+977)";
			  break;
		  // 430, 431, 433 and 435 are gaps between these cases and return the empty string.
		  case 432: 
			  countryNetworkName = "Iran (+98)";
			  break;
		  case 434: 
			  countryNetworkName = "Uzbekistan (+998)";
			  break;
		  case 436: 
			  countryNetworkName = "Tajikistan (+992)";
			  break;
		  case 437: 
			  countryNetworkName = "Kyrgyzstan (+996)";
			  break;
		  case 438: 
			  countryNetworkName = "Turkmenistan (+993)";
			  break;
		  // 440 is followed by 450, so the nine codes 441 through 449 all produce the empty
		  // string.
		  case 440: 
			  countryNetworkName = "Japan (+81)";
			  break;
		  case 450: 
			  countryNetworkName = "Korea S, Republic of (+82)";
			  break;
		  case 452: 
			  countryNetworkName = "Viet Nam (+84)";
			  break;
		  case 454: 
			  countryNetworkName = "Hongkong, China (+852)";
			  break;
		  case 455: 
			  countryNetworkName = "Macao, China (+853)";
			  break;
		  case 456: 
			  countryNetworkName = "Cambodia (+855)";
			  break;
		  case 457: 
			  countryNetworkName = "Laos P.D.R. (+856)";
			  break;
		  case 460: 
			  countryNetworkName = "China (+86)";
			  break;
		  case 466: 
			  countryNetworkName = "Taiwan (+886)";
			  break;
		  case 467: 
			  countryNetworkName = "Korea N., Dem. People's Rep. (+850)";
			  break;
		  case 470: 
			  countryNetworkName = "Bangladesh (+880)";
			  break;
		  // This is the last 4xx case; every code from 473 to 501 is unmatched.
		  case 472: 
			  countryNetworkName = "Maldives (+960)";
			  break;
		  // The 5xx codes carry Southeast Asian and Oceanian labels, from 502 Malaysia (+60) to
		  // 550 Micronesia (+691).
		  case 502: 
			  countryNetworkName = "Malaysia (+60)";
			  break;
		  case 505: 
			  countryNetworkName = "Australia (+61)";
			  break;
		  case 510: 
			  countryNetworkName = "Indonesia (+62)";
			  break;
		  case 514: 
			  countryNetworkName = "Timor-Leste (+670)";
			  break;
		  case 515: 
			  countryNetworkName = "Philippines (+63)";
			  break;
		  case 520: 
			  countryNetworkName = "Thailand (+66)";
			  break;
		  case 525: 
			  countryNetworkName = "Singapore (+65)";
			  break;
		  case 528: 
			  countryNetworkName = "Brunei Darussalam (+673)";
			  break;
		  case 530: 
			  countryNetworkName = "New Zealand (+64)";
			  break;
		  // 538 and 543 have no case among these Pacific entries and return the empty string.
		  case 537: 
			  countryNetworkName = "Papua New Guinea (+675)";
			  break;
		  case 539: 
			  countryNetworkName = "Tonga (+676)";
			  break;
		  case 540: 
			  countryNetworkName = "Solomon Islands (+677)";
			  break;
		  case 541: 
			  countryNetworkName = "Vanuatu (+678)";
			  break;
		  case 542: 
			  countryNetworkName = "Fiji (+679)";
			  break;
		  case 544: 
			  countryNetworkName = "American Samoa (+684)";
			  break;
		  case 545: 
			  countryNetworkName = "Kiribati (+686)";
			  break;
		  case 546: 
			  countryNetworkName = "New Caledonia (+687)";
			  break;
		  case 547: 
			  countryNetworkName = "French Polynesia (+689)";
			  break;
		  case 548: 
			  countryNetworkName = "Cook Islands (+682)";
			  break;
		  case 549: 
			  countryNetworkName = "Samoa (+685)";
			  break;
		  case 550: 
			  countryNetworkName = "Micronesia (+691)";
			  break;
		  // The 6xx codes carry African labels; 551 through 601 fall between the last Pacific and
		  // first African case and return the empty string.
		  case 602: 
			  countryNetworkName = "Egypt (+20)";
			  break;
		  case 603: 
			  countryNetworkName = "Algeria (+213)";
			  break;
		  case 604: 
			  countryNetworkName = "Morocco (+212)";
			  break;
		  case 605: 
			  countryNetworkName = "Tunisia (+216)";
			  break;
		  case 606: 
			  countryNetworkName = "Libya (+218)";
			  break;
		  case 607: 
			  countryNetworkName = "Gambia (+220)";
			  break;
		  case 608: 
			  countryNetworkName = "Senegal (+221)";
			  break;
		  case 609: 
			  countryNetworkName = "Mauritania (+222)";
			  break;
		  // From 602 to 643 every code has its own case, so any value in that range returns a
		  // non-empty label; for example, 620 gives Ghana (+233).
		  case 610: 
			  countryNetworkName = "Mali (+223)";
			  break;
		  case 611: 
			  countryNetworkName = "Guinea (+224)";
			  break;
		  case 612: 
			  countryNetworkName = "Ivory Coast (+225)";
			  break;
		  case 613: 
			  countryNetworkName = "Burkina Faso (+226)";
			  break;
		  case 614: 
			  countryNetworkName = "Niger (+227)";
			  break;
		  case 615: 
			  countryNetworkName = "Togo (+228)";
			  break;
		  case 616: 
			  countryNetworkName = "Benin (+229)";
			  break;
		  case 617: 
			  countryNetworkName = "Mauritius (+230)";
			  break;
		  case 618: 
			  countryNetworkName = "Liberia (+231)";
			  break;
		  case 619: 
			  countryNetworkName = "Sierra Leone (+232)";
			  break;
		  case 620: 
			  countryNetworkName = "Ghana (+233)";
			  break;
		  case 621: 
			  countryNetworkName = "Nigeria (+234)";
			  break;
		  case 622: 
			  countryNetworkName = "Chad (+235)";
			  break;
		  case 623: 
			  countryNetworkName = "Central African Rep. (+236)";
			  break;
		  case 624: 
			  countryNetworkName = "Cameroon (+237)";
			  break;
		  case 625: 
			  countryNetworkName = "Cape Verde (+238)";
			  break;
		  case 626: 
			  countryNetworkName = "Sao Tome & Principe (+239)";
			  break;
		  case 627: 
			  countryNetworkName = "Equatorial Guinea (+240)";
			  break;
		  case 628: 
			  countryNetworkName = "Gabon (+241)";
			  break;
		  case 629: 
			  countryNetworkName = "Congo, Republic (+242)";
			  break;
		  case 630: 
			  countryNetworkName = "Congo, Dem. Rep. (+243)";
			  break;
		  case 631: 
			  countryNetworkName = "Angola (+244)";
			  break;
		  case 632: 
			  countryNetworkName = "Guinea-Bissau (+245)";
			  break;
		  case 633: 
			  countryNetworkName = "Seychelles (+248)";
			  break;
		  case 634: 
			  countryNetworkName = "Sudan (+249)";
			  break;
		  case 635: 
			  countryNetworkName = "Rwanda (+250)";		  
			  break;
		  case 636: 
			  countryNetworkName = "Ethiopia (+251)";
			  break;
		  case 637: 
			  countryNetworkName = "Somalia (+252)";
			  break;
		  case 638: 
			  countryNetworkName = "Djibouti (+253)";
			  break;
		  case 639: 
			  countryNetworkName = "Kenya (+254)";
			  break;
		  case 640: 
			  countryNetworkName = "Tanzania (+255)";
			  break;
		  case 641: 
			  countryNetworkName = "Uganda (+256)";
			  break;
		  case 642: 
			  countryNetworkName = "Burundi (+257)";
			  break;
		  case 643: 
			  countryNetworkName = "Mozambique (+258)";
			  break;
		  // 644 is skipped between 643 and 645, so it returns the empty string; 645 to 655 is the
		  // next unbroken run.
		  case 645: 
			  countryNetworkName = "Zambia (+260)";
			  break;
		  case 646: 
			  countryNetworkName = "Madagascar (+261)";
			  break;
		  case 647: 
			  countryNetworkName = "Reunion (+262)";
			  break;
		  case 648: 
			  countryNetworkName = "Zimbabwe (+263)";
			  break;
		  case 649: 
			  countryNetworkName = "Namibia (+264)";
			  break;
		  case 650: 
			  countryNetworkName = "Malawi (+265)";
			  break;
		  case 651: 
			  countryNetworkName = "Lesotho (+266)";
			  break;
		  case 652: 
			  countryNetworkName = "Botswana (+267)";
			  break;
		  case 653: 
			  countryNetworkName = "Swaziland (+268)";
			  break;
		  case 654: 
			  countryNetworkName = "Comoros (+269)";
			  break;
		  case 655: 
			  countryNetworkName = "South Africa (+27)";
			  break;
		  // 656 has no case, so 657 Eritrea (+291) stands alone after South Africa at 655.
		  case 657: 
			  countryNetworkName = "Eritrea (+291)";
			  break;
		  // The 7xx codes carry Central and South American labels; 702 to 716 uses only even
		  // codes, so odd values such as 703 are unmatched.
		  case 702: 
			  countryNetworkName = "Belize (+501)";
			  break;
		  case 704: 
			  countryNetworkName = "Guatemala (+502)";
			  break;
		  case 706: 
			  countryNetworkName = "El Salvador (+503)";
			  break;
		  case 708: 
			  countryNetworkName = "Honduras (+504)";
			  break;
		  case 710: 
			  countryNetworkName = "Nicaragua (+505)";
			  break;
		  case 712: 
			  countryNetworkName = "Costa Rica (+506)";
			  break;
		  case 714: 
			  countryNetworkName = "Panama (+507)";
			  break;
		  case 716: 
			  countryNetworkName = "Peru (+51)";
			  break;
		  // 717 through 721 are gaps before 722, and 742 is another gap between 740 and 744
		  // further down.
		  case 722: 
			  countryNetworkName = "Argentina Republic (+54)";
			  break;
		  case 724: 
			  countryNetworkName = "Brazil (+55)";
			  break;
		  case 730: 
			  countryNetworkName = "Chile (+56)";
			  break;
		  case 732: 
			  countryNetworkName = "Colombia (+57)";
			  break;
		  case 734: 
			  countryNetworkName = "Venezuela (+58)";
			  break;
		  case 736: 
			  countryNetworkName = "Bolivia (+591)";
			  break;
		  case 738: 
			  countryNetworkName = "Guyana (+592)";
			  break;
		  case 740: 
			  countryNetworkName = "Ecuador (+593)";
			  break;
		  case 744: 
			  countryNetworkName = "Paraguay (+595)";
			  break;
		  case 746: 
			  countryNetworkName = "Suriname (+597)";
			  break;
		  case 748: 
			  countryNetworkName = "Uruguay (+598)";
			  break;
		  // 901 is the only code above 748 and returns Satellite Networks (+882); 749 to 900 and
		  // everything above 901 yield the empty string.
		  case 901: 
			  countryNetworkName = "Satellite Networks (+882)";
			  break;
		}
		// Returns either the chosen label or the initial empty string; name and prefix share one
		// string, so a caller needing them apart must split at " (+".
		return countryNetworkName;  
	}
}
