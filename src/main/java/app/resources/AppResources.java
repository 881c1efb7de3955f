/*
 * Holds integer identifiers in twelve nested classes and nothing else: no methods, no state and no
 * call order. Each field is a public static final int set from a literal, so the compiler copies
 * the number into every class that reads it. Changing a value here reaches other code only once
 * that code is recompiled. The twelve groups cover disjoint ranges of numbers, together running
 * from 2130837504 to 2131689478. Every value is a plain int, though, so nothing at run time stops
 * an identifier from one group from being passed where another group's value is expected.
 */
package app.resources;

/**
 * The outer class declares no fields or methods of its own and, being final, cannot be subclassed.
 * Callers write a qualified name such as AppResources.StringIds.send_text, or statically import
 * one nested class. Some simple names appear in more than one group, so an on-demand static import
 * of both RawIds and DrawableIds makes an unqualified mag_glass ambiguous, and any use of it fails
 * to compile.
 */
public final class AppResources {

	/**
	 * The values follow the string order of the names, not the listing order. android has the
	 * lowest value, 2131099656. outgoing_ringing_sound is 2131100026, which lands between
	 * object_99 at 2131100025 and people_1 at 2131100027, exactly where "outgoing" sorts among the
	 * name families. Within each numbered family the order is by string, so a suffix never works
	 * as an index.
	 */
	public static final class RawIds {
		/**
		 * DrawableIds also has a field named mangga_logo, set to 2130837752, while this one is
		 * 2131099696. The enclosing class alone decides which number a caller gets.
		 */
		public static final int mangga_logo = 2131099696;
		/**
		 * This and the next two listed fields form the run 2131099694, 2131099695, 2131099696. The
		 * next value in this group is nature_1 at 2131099705, so no field here holds 2131099697
		 * through 2131099704.
		 */
		public static final int incoming_ringing_sound = 2131099694;
		/**
		 * A DrawableIds field of the same name holds 2130837747. Mixing up the two compiles,
		 * because both are int, but it yields an identifier from a different group.
		 */
		public static final int mag_glass = 2131099695;
		/**
		 * The two fields named for ringing sounds are 332 apart (2131100026 minus 2131099694).
		 * Code needing both must name each field, since neither can be derived from the other.
		 */
		public static final int outgoing_ringing_sound = 2131100026;
		/**
		 * This is the lowest value in RawIds. The next one up is incoming_ringing_sound at
		 * 2131099694, so no field here holds any of the 37 values from 2131099657 to 2131099693.
		 */
		public static final int android = 2131099656;
		/**
		 * The suffixes sort as text: nature_1 is 2131099705, nature_10 is 2131099706 and
		 * nature_100 is 2131099707. Computing nature_1 + (n - 1) for n = 2 gives 2131099706, which
		 * belongs to nature_10, not nature_2. Picking an entry by number therefore needs an
		 * explicit table or a lookup by field name.
		 */
		public static final int nature_1 = 2131099705;
		public static final int nature_10 = 2131099706;
		public static final int nature_100 = 2131099707;
		public static final int nature_101 = 2131099708;
		/**
		 * The suffix jumps from 101 to 104 while the value moves only from 2131099708 to
		 * 2131099709. No field carries the suffixes 102 or 103, so a loop over suffixes would have
		 * to skip names that do not exist.
		 */
		public static final int nature_104 = 2131099709;
		public static final int nature_105 = 2131099710;
		public static final int nature_106 = 2131099711;
		public static final int nature_107 = 2131099712;
		public static final int nature_108 = 2131099713;
		/**
		 * nature_11 (2131099714) comes right after nature_108 (2131099713), because the text "108"
		 * sorts before "11".
		 */
		public static final int nature_11 = 2131099714;
		public static final int nature_110 = 2131099715;
		public static final int nature_111 = 2131099716;
		public static final int nature_112 = 2131099717;
		public static final int nature_114 = 2131099718;
		public static final int nature_115 = 2131099719;
		public static final int nature_12 = 2131099720;
		public static final int nature_13 = 2131099721;
		public static final int nature_14 = 2131099722;
		public static final int nature_15 = 2131099723;
		public static final int nature_16 = 2131099724;
		public static final int nature_17 = 2131099725;
		public static final int nature_18 = 2131099726;
		public static final int nature_19 = 2131099727;
		/**
		 * nature_2 sits at 2131099728, between nature_19 at 2131099727 and nature_20 at
		 * 2131099729. That is the 24th value of the family, not the second.
		 */
		public static final int nature_2 = 2131099728;
		public static final int nature_20 = 2131099729;
		public static final int nature_21 = 2131099730;
		public static final int nature_22 = 2131099731;
		public static final int nature_23 = 2131099732;
		public static final int nature_24 = 2131099733;
		public static final int nature_25 = 2131099734;
		public static final int nature_26 = 2131099735;
		public static final int nature_27 = 2131099736;
		public static final int nature_28 = 2131099737;
		public static final int nature_29 = 2131099738;
		public static final int nature_3 = 2131099739;
		public static final int nature_30 = 2131099740;
		public static final int nature_31 = 2131099741;
		public static final int nature_32 = 2131099742;
		public static final int nature_33 = 2131099743;
		public static final int nature_34 = 2131099744;
		public static final int nature_35 = 2131099745;
		public static final int nature_36 = 2131099746;
		public static final int nature_37 = 2131099747;
		public static final int nature_38 = 2131099748;
		public static final int nature_39 = 2131099749;
		public static final int nature_4 = 2131099750;
		public static final int nature_40 = 2131099751;
		public static final int nature_41 = 2131099752;
		public static final int nature_42 = 2131099753;
		public static final int nature_43 = 2131099754;
		public static final int nature_44 = 2131099755;
		public static final int nature_45 = 2131099756;
		public static final int nature_46 = 2131099757;
		public static final int nature_47 = 2131099758;
		public static final int nature_48 = 2131099759;
		public static final int nature_49 = 2131099760;
		public static final int nature_5 = 2131099761;
		public static final int nature_50 = 2131099762;
		public static final int nature_51 = 2131099763;
		public static final int nature_52 = 2131099764;
		public static final int nature_53 = 2131099765;
		public static final int nature_54 = 2131099766;
		public static final int nature_55 = 2131099767;
		public static final int nature_56 = 2131099768;
		public static final int nature_57 = 2131099769;
		public static final int nature_58 = 2131099770;
		public static final int nature_59 = 2131099771;
		public static final int nature_6 = 2131099772;
		public static final int nature_60 = 2131099773;
		public static final int nature_61 = 2131099774;
		public static final int nature_62 = 2131099775;
		public static final int nature_63 = 2131099776;
		public static final int nature_64 = 2131099777;
		public static final int nature_65 = 2131099778;
		public static final int nature_66 = 2131099779;
		public static final int nature_67 = 2131099780;
		public static final int nature_68 = 2131099781;
		public static final int nature_69 = 2131099782;
		public static final int nature_7 = 2131099783;
		public static final int nature_70 = 2131099784;
		public static final int nature_71 = 2131099785;
		public static final int nature_72 = 2131099786;
		public static final int nature_73 = 2131099787;
		public static final int nature_74 = 2131099788;
		public static final int nature_75 = 2131099789;
		public static final int nature_76 = 2131099790;
		public static final int nature_77 = 2131099791;
		public static final int nature_78 = 2131099792;
		public static final int nature_79 = 2131099793;
		public static final int nature_8 = 2131099794;
		public static final int nature_80 = 2131099795;
		public static final int nature_81 = 2131099796;
		public static final int nature_82 = 2131099797;
		public static final int nature_83 = 2131099798;
		public static final int nature_84 = 2131099799;
		public static final int nature_85 = 2131099800;
		public static final int nature_86 = 2131099801;
		public static final int nature_87 = 2131099802;
		public static final int nature_88 = 2131099803;
		public static final int nature_89 = 2131099804;
		public static final int nature_9 = 2131099805;
		public static final int nature_90 = 2131099806;
		public static final int nature_91 = 2131099807;
		public static final int nature_92 = 2131099808;
		public static final int nature_93 = 2131099809;
		public static final int nature_94 = 2131099810;
		public static final int nature_95 = 2131099811;
		public static final int nature_96 = 2131099812;
		public static final int nature_97 = 2131099813;
		public static final int nature_98 = 2131099814;
		/**
		 * The last nature entry. The family runs from 2131099705 to 2131099815: 111 fields, one
		 * apart, in the order listed.
		 */
		public static final int nature_99 = 2131099815;
		/**
		 * object_1 at 2131099816 is exactly one above nature_99, so the two families meet with no
		 * unused value between them.
		 */
		public static final int object_1 = 2131099816;
		public static final int object_10 = 2131099817;
		public static final int object_100 = 2131099818;
		public static final int object_101 = 2131099819;
		public static final int object_102 = 2131099820;
		public static final int object_103 = 2131099821;
		public static final int object_104 = 2131099822;
		public static final int object_105 = 2131099823;
		public static final int object_106 = 2131099824;
		public static final int object_107 = 2131099825;
		public static final int object_108 = 2131099826;
		public static final int object_109 = 2131099827;
		public static final int object_11 = 2131099828;
		public static final int object_110 = 2131099829;
		public static final int object_111 = 2131099830;
		public static final int object_112 = 2131099831;
		public static final int object_113 = 2131099832;
		public static final int object_114 = 2131099833;
		public static final int object_115 = 2131099834;
		/**
		 * object_117 follows object_115 with a step of one (2131099834 to 2131099835), so the
		 * suffix 116 has no field in this family.
		 */
		public static final int object_117 = 2131099835;
		public static final int object_118 = 2131099836;
		public static final int object_119 = 2131099837;
		public static final int object_12 = 2131099838;
		public static final int object_120 = 2131099839;
		public static final int object_121 = 2131099840;
		public static final int object_122 = 2131099841;
		public static final int object_123 = 2131099842;
		public static final int object_124 = 2131099843;
		public static final int object_125 = 2131099844;
		public static final int object_126 = 2131099845;
		public static final int object_127 = 2131099846;
		public static final int object_128 = 2131099847;
		public static final int object_129 = 2131099848;
		public static final int object_13 = 2131099849;
		public static final int object_130 = 2131099850;
		public static final int object_131 = 2131099851;
		public static final int object_132 = 2131099852;
		public static final int object_133 = 2131099853;
		/**
		 * object_136 follows object_133 (2131099853 to 2131099854); the suffixes 134 and 135 have
		 * no field here.
		 */
		public static final int object_136 = 2131099854;
		public static final int object_137 = 2131099855;
		public static final int object_138 = 2131099856;
		public static final int object_139 = 2131099857;
		public static final int object_14 = 2131099858;
		public static final int object_140 = 2131099859;
		public static final int object_141 = 2131099860;
		public static final int object_142 = 2131099861;
		public static final int object_143 = 2131099862;
		public static final int object_144 = 2131099863;
		public static final int object_145 = 2131099864;
		public static final int object_147 = 2131099865;
		public static final int object_148 = 2131099866;
		public static final int object_149 = 2131099867;
		public static final int object_15 = 2131099868;
		public static final int object_151 = 2131099869;
		public static final int object_153 = 2131099870;
		public static final int object_154 = 2131099871;
		public static final int object_155 = 2131099872;
		public static final int object_156 = 2131099873;
		public static final int object_157 = 2131099874;
		public static final int object_158 = 2131099875;
		public static final int object_159 = 2131099876;
		public static final int object_16 = 2131099877;
		public static final int object_160 = 2131099878;
		public static final int object_162 = 2131099879;
		public static final int object_163 = 2131099880;
		public static final int object_165 = 2131099881;
		public static final int object_166 = 2131099882;
		public static final int object_167 = 2131099883;
		public static final int object_168 = 2131099884;
		public static final int object_169 = 2131099885;
		public static final int object_17 = 2131099886;
		public static final int object_170 = 2131099887;
		public static final int object_172 = 2131099888;
		public static final int object_173 = 2131099889;
		public static final int object_174 = 2131099890;
		public static final int object_175 = 2131099891;
		public static final int object_176 = 2131099892;
		public static final int object_177 = 2131099893;
		public static final int object_178 = 2131099894;
		public static final int object_179 = 2131099895;
		public static final int object_18 = 2131099896;
		public static final int object_180 = 2131099897;
		public static final int object_182 = 2131099898;
		public static final int object_183 = 2131099899;
		public static final int object_184 = 2131099900;
		public static final int object_185 = 2131099901;
		public static final int object_186 = 2131099902;
		public static final int object_187 = 2131099903;
		public static final int object_188 = 2131099904;
		public static final int object_189 = 2131099905;
		public static final int object_19 = 2131099906;
		public static final int object_190 = 2131099907;
		public static final int object_191 = 2131099908;
		public static final int object_192 = 2131099909;
		public static final int object_193 = 2131099910;
		public static final int object_194 = 2131099911;
		public static final int object_195 = 2131099912;
		public static final int object_196 = 2131099913;
		public static final int object_197 = 2131099914;
		public static final int object_198 = 2131099915;
		public static final int object_199 = 2131099916;
		/**
		 * object_2 is 2131099917, directly after object_199 at 2131099916, for the same
		 * text-ordering reason as nature_2.
		 */
		public static final int object_2 = 2131099917;
		public static final int object_20 = 2131099918;
		public static final int object_200 = 2131099919;
		public static final int object_201 = 2131099920;
		public static final int object_202 = 2131099921;
		public static final int object_203 = 2131099922;
		public static final int object_204 = 2131099923;
		public static final int object_205 = 2131099924;
		public static final int object_206 = 2131099925;
		public static final int object_207 = 2131099926;
		public static final int object_208 = 2131099927;
		public static final int object_209 = 2131099928;
		public static final int object_21 = 2131099929;
		public static final int object_210 = 2131099930;
		public static final int object_211 = 2131099931;
		public static final int object_212 = 2131099932;
		public static final int object_213 = 2131099933;
		public static final int object_214 = 2131099934;
		public static final int object_215 = 2131099935;
		public static final int object_216 = 2131099936;
		public static final int object_217 = 2131099937;
		public static final int object_218 = 2131099938;
		public static final int object_219 = 2131099939;
		public static final int object_22 = 2131099940;
		public static final int object_220 = 2131099941;
		public static final int object_221 = 2131099942;
		public static final int object_222 = 2131099943;
		public static final int object_223 = 2131099944;
		public static final int object_224 = 2131099945;
		public static final int object_225 = 2131099946;
		public static final int object_226 = 2131099947;
		public static final int object_227 = 2131099948;
		public static final int object_228 = 2131099949;
		public static final int object_229 = 2131099950;
		public static final int object_23 = 2131099951;
		public static final int object_230 = 2131099952;
		public static final int object_24 = 2131099953;
		public static final int object_25 = 2131099954;
		public static final int object_26 = 2131099955;
		public static final int object_27 = 2131099956;
		public static final int object_28 = 2131099957;
		public static final int object_29 = 2131099958;
		public static final int object_3 = 2131099959;
		public static final int object_30 = 2131099960;
		public static final int object_31 = 2131099961;
		public static final int object_32 = 2131099962;
		public static final int object_33 = 2131099963;
		public static final int object_34 = 2131099964;
		public static final int object_35 = 2131099965;
		public static final int object_36 = 2131099966;
		public static final int object_37 = 2131099967;
		public static final int object_38 = 2131099968;
		public static final int object_39 = 2131099969;
		public static final int object_4 = 2131099970;
		public static final int object_40 = 2131099971;
		public static final int object_41 = 2131099972;
		public static final int object_42 = 2131099973;
		public static final int object_43 = 2131099974;
		public static final int object_44 = 2131099975;
		public static final int object_45 = 2131099976;
		public static final int object_46 = 2131099977;
		public static final int object_47 = 2131099978;
		public static final int object_48 = 2131099979;
		public static final int object_49 = 2131099980;
		public static final int object_5 = 2131099981;
		public static final int object_50 = 2131099982;
		public static final int object_51 = 2131099983;
		public static final int object_52 = 2131099984;
		public static final int object_53 = 2131099985;
		public static final int object_54 = 2131099986;
		public static final int object_55 = 2131099987;
		public static final int object_56 = 2131099988;
		public static final int object_57 = 2131099989;
		public static final int object_58 = 2131099990;
		public static final int object_59 = 2131099991;
		public static final int object_6 = 2131099992;
		public static final int object_60 = 2131099993;
		public static final int object_61 = 2131099994;
		public static final int object_62 = 2131099995;
		public static final int object_63 = 2131099996;
		public static final int object_64 = 2131099997;
		public static final int object_65 = 2131099998;
		public static final int object_66 = 2131099999;
		public static final int object_67 = 2131100000;
		public static final int object_68 = 2131100001;
		public static final int object_70 = 2131100002;
		public static final int object_72 = 2131100003;
		public static final int object_74 = 2131100004;
		public static final int object_75 = 2131100005;
		public static final int object_76 = 2131100006;
		public static final int object_77 = 2131100007;
		public static final int object_78 = 2131100008;
		public static final int object_83 = 2131100009;
		public static final int object_85 = 2131100010;
		public static final int object_86 = 2131100011;
		public static final int object_87 = 2131100012;
		public static final int object_88 = 2131100013;
		public static final int object_89 = 2131100014;
		public static final int object_9 = 2131100015;
		public static final int object_90 = 2131100016;
		public static final int object_91 = 2131100017;
		public static final int object_92 = 2131100018;
		public static final int object_93 = 2131100019;
		public static final int object_94 = 2131100020;
		public static final int object_95 = 2131100021;
		public static final int object_96 = 2131100022;
		public static final int object_97 = 2131100023;
		public static final int object_98 = 2131100024;
		/**
		 * The last object entry. The family spans 2131099816 to 2131100025: 210 fields in listing
		 * order.
		 */
		public static final int object_99 = 2131100025;
		/**
		 * people_1 starts at 2131100027 rather than one above object_99, because
		 * outgoing_ringing_sound occupies 2131100026.
		 */
		public static final int people_1 = 2131100027;
		public static final int people_10 = 2131100028;
		public static final int people_100 = 2131100029;
		public static final int people_101 = 2131100030;
		public static final int people_102 = 2131100031;
		public static final int people_103 = 2131100032;
		public static final int people_104 = 2131100033;
		public static final int people_105 = 2131100034;
		public static final int people_106 = 2131100035;
		public static final int people_107 = 2131100036;
		public static final int people_108 = 2131100037;
		public static final int people_109 = 2131100038;
		public static final int people_11 = 2131100039;
		public static final int people_110 = 2131100040;
		public static final int people_111 = 2131100041;
		public static final int people_112 = 2131100042;
		public static final int people_113 = 2131100043;
		public static final int people_114 = 2131100044;
		public static final int people_115 = 2131100045;
		public static final int people_116 = 2131100046;
		public static final int people_117 = 2131100047;
		public static final int people_118 = 2131100048;
		public static final int people_119 = 2131100049;
		public static final int people_12 = 2131100050;
		public static final int people_120 = 2131100051;
		public static final int people_121 = 2131100052;
		public static final int people_122 = 2131100053;
		public static final int people_123 = 2131100054;
		/**
		 * people_126 follows people_123 at the next value (2131100054 to 2131100055), so the
		 * suffixes 124 and 125 are absent.
		 */
		public static final int people_126 = 2131100055;
		public static final int people_127 = 2131100056;
		public static final int people_128 = 2131100057;
		public static final int people_129 = 2131100058;
		public static final int people_13 = 2131100059;
		public static final int people_130 = 2131100060;
		public static final int people_131 = 2131100061;
		public static final int people_132 = 2131100062;
		public static final int people_133 = 2131100063;
		public static final int people_134 = 2131100064;
		public static final int people_135 = 2131100065;
		public static final int people_136 = 2131100066;
		public static final int people_137 = 2131100067;
		public static final int people_138 = 2131100068;
		public static final int people_139 = 2131100069;
		public static final int people_14 = 2131100070;
		public static final int people_140 = 2131100071;
		public static final int people_141 = 2131100072;
		public static final int people_142 = 2131100073;
		public static final int people_143 = 2131100074;
		public static final int people_144 = 2131100075;
		public static final int people_145 = 2131100076;
		public static final int people_146 = 2131100077;
		public static final int people_147 = 2131100078;
		public static final int people_148 = 2131100079;
		public static final int people_149 = 2131100080;
		public static final int people_15 = 2131100081;
		public static final int people_150 = 2131100082;
		public static final int people_151 = 2131100083;
		public static final int people_152 = 2131100084;
		public static final int people_153 = 2131100085;
		public static final int people_154 = 2131100086;
		public static final int people_155 = 2131100087;
		public static final int people_156 = 2131100088;
		public static final int people_157 = 2131100089;
		public static final int people_158 = 2131100090;
		public static final int people_159 = 2131100091;
		public static final int people_16 = 2131100092;
		public static final int people_160 = 2131100093;
		public static final int people_161 = 2131100094;
		public static final int people_162 = 2131100095;
		public static final int people_163 = 2131100096;
		public static final int people_164 = 2131100097;
		public static final int people_165 = 2131100098;
		public static final int people_166 = 2131100099;
		public static final int people_167 = 2131100100;
		public static final int people_168 = 2131100101;
		public static final int people_17 = 2131100102;
		public static final int people_170 = 2131100103;
		public static final int people_171 = 2131100104;
		public static final int people_173 = 2131100105;
		public static final int people_174 = 2131100106;
		public static final int people_175 = 2131100107;
		public static final int people_176 = 2131100108;
		public static final int people_177 = 2131100109;
		public static final int people_178 = 2131100110;
		public static final int people_179 = 2131100111;
		public static final int people_18 = 2131100112;
		public static final int people_180 = 2131100113;
		public static final int people_181 = 2131100114;
		public static final int people_182 = 2131100115;
		public static final int people_183 = 2131100116;
		public static final int people_184 = 2131100117;
		public static final int people_185 = 2131100118;
		public static final int people_186 = 2131100119;
		public static final int people_187 = 2131100120;
		public static final int people_188 = 2131100121;
		public static final int people_189 = 2131100122;
		public static final int people_19 = 2131100123;
		public static final int people_2 = 2131100124;
		public static final int people_20 = 2131100125;
		public static final int people_21 = 2131100126;
		public static final int people_22 = 2131100127;
		public static final int people_23 = 2131100128;
		public static final int people_24 = 2131100129;
		public static final int people_25 = 2131100130;
		public static final int people_26 = 2131100131;
		public static final int people_27 = 2131100132;
		public static final int people_28 = 2131100133;
		public static final int people_29 = 2131100134;
		public static final int people_3 = 2131100135;
		public static final int people_30 = 2131100136;
		public static final int people_31 = 2131100137;
		public static final int people_32 = 2131100138;
		public static final int people_33 = 2131100139;
		public static final int people_34 = 2131100140;
		public static final int people_35 = 2131100141;
		public static final int people_36 = 2131100142;
		public static final int people_37 = 2131100143;
		public static final int people_38 = 2131100144;
		public static final int people_39 = 2131100145;
		public static final int people_4 = 2131100146;
		public static final int people_40 = 2131100147;
		public static final int people_41 = 2131100148;
		public static final int people_42 = 2131100149;
		public static final int people_43 = 2131100150;
		public static final int people_44 = 2131100151;
		public static final int people_45 = 2131100152;
		public static final int people_46 = 2131100153;
		public static final int people_47 = 2131100154;
		public static final int people_48 = 2131100155;
		public static final int people_49 = 2131100156;
		public static final int people_5 = 2131100157;
		public static final int people_50 = 2131100158;
		public static final int people_51 = 2131100159;
		public static final int people_52 = 2131100160;
		public static final int people_53 = 2131100161;
		public static final int people_54 = 2131100162;
		public static final int people_55 = 2131100163;
		public static final int people_56 = 2131100164;
		public static final int people_57 = 2131100165;
		public static final int people_58 = 2131100166;
		public static final int people_59 = 2131100167;
		public static final int people_6 = 2131100168;
		public static final int people_60 = 2131100169;
		public static final int people_61 = 2131100170;
		public static final int people_62 = 2131100171;
		public static final int people_63 = 2131100172;
		public static final int people_64 = 2131100173;
		public static final int people_65 = 2131100174;
		public static final int people_66 = 2131100175;
		public static final int people_67 = 2131100176;
		public static final int people_68 = 2131100177;
		public static final int people_69 = 2131100178;
		public static final int people_7 = 2131100179;
		public static final int people_70 = 2131100180;
		public static final int people_71 = 2131100181;
		public static final int people_72 = 2131100182;
		public static final int people_73 = 2131100183;
		public static final int people_74 = 2131100184;
		public static final int people_75 = 2131100185;
		public static final int people_76 = 2131100186;
		public static final int people_77 = 2131100187;
		public static final int people_78 = 2131100188;
		public static final int people_79 = 2131100189;
		public static final int people_8 = 2131100190;
		public static final int people_80 = 2131100191;
		public static final int people_81 = 2131100192;
		public static final int people_82 = 2131100193;
		public static final int people_83 = 2131100194;
		public static final int people_84 = 2131100195;
		public static final int people_85 = 2131100196;
		public static final int people_86 = 2131100197;
		public static final int people_87 = 2131100198;
		public static final int people_88 = 2131100199;
		public static final int people_89 = 2131100200;
		public static final int people_9 = 2131100201;
		public static final int people_90 = 2131100202;
		public static final int people_91 = 2131100203;
		public static final int people_94 = 2131100204;
		public static final int people_95 = 2131100205;
		public static final int people_97 = 2131100206;
		public static final int people_98 = 2131100207;
		/**
		 * The last people entry. The family spans 2131100027 to 2131100208: 182 fields.
		 */
		public static final int people_99 = 2131100208;
		/**
		 * The place family has sparse suffixes, for example place_103, place_106 and then
		 * place_11. Its 90 fields still take the consecutive values 2131100209 through 2131100298.
		 */
		public static final int place_1 = 2131100209;
		public static final int place_10 = 2131100210;
		public static final int place_103 = 2131100211;
		public static final int place_106 = 2131100212;
		public static final int place_11 = 2131100213;
		public static final int place_118 = 2131100214;
		public static final int place_12 = 2131100215;
		public static final int place_122 = 2131100216;
		public static final int place_123 = 2131100217;
		public static final int place_124 = 2131100218;
		public static final int place_13 = 2131100219;
		public static final int place_14 = 2131100220;
		public static final int place_15 = 2131100221;
		public static final int place_16 = 2131100222;
		public static final int place_17 = 2131100223;
		public static final int place_18 = 2131100224;
		public static final int place_19 = 2131100225;
		public static final int place_2 = 2131100226;
		public static final int place_20 = 2131100227;
		public static final int place_21 = 2131100228;
		public static final int place_22 = 2131100229;
		public static final int place_23 = 2131100230;
		public static final int place_24 = 2131100231;
		public static final int place_25 = 2131100232;
		public static final int place_26 = 2131100233;
		public static final int place_27 = 2131100234;
		public static final int place_29 = 2131100235;
		public static final int place_3 = 2131100236;
		public static final int place_31 = 2131100237;
		public static final int place_33 = 2131100238;
		public static final int place_34 = 2131100239;
		public static final int place_35 = 2131100240;
		public static final int place_36 = 2131100241;
		public static final int place_38 = 2131100242;
		public static final int place_39 = 2131100243;
		public static final int place_4 = 2131100244;
		public static final int place_41 = 2131100245;
		public static final int place_42 = 2131100246;
		public static final int place_43 = 2131100247;
		public static final int place_44 = 2131100248;
		public static final int place_45 = 2131100249;
		public static final int place_46 = 2131100250;
		public static final int place_47 = 2131100251;
		public static final int place_48 = 2131100252;
		public static final int place_49 = 2131100253;
		public static final int place_5 = 2131100254;
		public static final int place_50 = 2131100255;
		public static final int place_51 = 2131100256;
		public static final int place_52 = 2131100257;
		public static final int place_53 = 2131100258;
		public static final int place_54 = 2131100259;
		public static final int place_55 = 2131100260;
		public static final int place_56 = 2131100261;
		public static final int place_57 = 2131100262;
		public static final int place_58 = 2131100263;
		public static final int place_59 = 2131100264;
		public static final int place_6 = 2131100265;
		public static final int place_60 = 2131100266;
		public static final int place_61 = 2131100267;
		public static final int place_62 = 2131100268;
		public static final int place_63 = 2131100269;
		public static final int place_64 = 2131100270;
		public static final int place_65 = 2131100271;
		public static final int place_66 = 2131100272;
		public static final int place_67 = 2131100273;
		public static final int place_68 = 2131100274;
		public static final int place_69 = 2131100275;
		public static final int place_7 = 2131100276;
		public static final int place_70 = 2131100277;
		public static final int place_71 = 2131100278;
		public static final int place_72 = 2131100279;
		public static final int place_73 = 2131100280;
		public static final int place_74 = 2131100281;
		public static final int place_75 = 2131100282;
		public static final int place_76 = 2131100283;
		public static final int place_77 = 2131100284;
		public static final int place_78 = 2131100285;
		public static final int place_79 = 2131100286;
		public static final int place_8 = 2131100287;
		public static final int place_80 = 2131100288;
		public static final int place_81 = 2131100289;
		public static final int place_84 = 2131100290;
		public static final int place_89 = 2131100291;
		public static final int place_9 = 2131100292;
		public static final int place_90 = 2131100293;
		public static final int place_91 = 2131100294;
		public static final int place_93 = 2131100295;
		public static final int place_96 = 2131100296;
		public static final int place_97 = 2131100297;
		public static final int place_98 = 2131100298;
		/**
		 * symbol_1 at 2131100299 continues directly from place_98. The symbol family holds 175
		 * fields up to 2131100473.
		 */
		public static final int symbol_1 = 2131100299;
		public static final int symbol_10 = 2131100300;
		public static final int symbol_100 = 2131100301;
		public static final int symbol_103 = 2131100302;
		public static final int symbol_104 = 2131100303;
		public static final int symbol_105 = 2131100304;
		public static final int symbol_106 = 2131100305;
		public static final int symbol_107 = 2131100306;
		public static final int symbol_108 = 2131100307;
		public static final int symbol_109 = 2131100308;
		public static final int symbol_11 = 2131100309;
		public static final int symbol_112 = 2131100310;
		public static final int symbol_113 = 2131100311;
		public static final int symbol_114 = 2131100312;
		public static final int symbol_115 = 2131100313;
		public static final int symbol_116 = 2131100314;
		public static final int symbol_117 = 2131100315;
		public static final int symbol_118 = 2131100316;
		public static final int symbol_119 = 2131100317;
		public static final int symbol_12 = 2131100318;
		public static final int symbol_120 = 2131100319;
		public static final int symbol_121 = 2131100320;
		public static final int symbol_122 = 2131100321;
		public static final int symbol_123 = 2131100322;
		public static final int symbol_124 = 2131100323;
		public static final int symbol_125 = 2131100324;
		public static final int symbol_13 = 2131100325;
		/**
		 * symbol_136 (2131100326) follows symbol_13 (2131100325). No field carries the suffixes
		 * 126 through 135.
		 */
		public static final int symbol_136 = 2131100326;
		public static final int symbol_137 = 2131100327;
		public static final int symbol_138 = 2131100328;
		public static final int symbol_139 = 2131100329;
		public static final int symbol_14 = 2131100330;
		public static final int symbol_140 = 2131100331;
		public static final int symbol_147 = 2131100332;
		public static final int symbol_148 = 2131100333;
		public static final int symbol_149 = 2131100334;
		public static final int symbol_15 = 2131100335;
		public static final int symbol_150 = 2131100336;
		public static final int symbol_151 = 2131100337;
		public static final int symbol_152 = 2131100338;
		public static final int symbol_153 = 2131100339;
		public static final int symbol_154 = 2131100340;
		public static final int symbol_155 = 2131100341;
		public static final int symbol_156 = 2131100342;
		public static final int symbol_157 = 2131100343;
		public static final int symbol_158 = 2131100344;
		public static final int symbol_159 = 2131100345;
		public static final int symbol_16 = 2131100346;
		public static final int symbol_161 = 2131100347;
		public static final int symbol_162 = 2131100348;
		public static final int symbol_163 = 2131100349;
		public static final int symbol_164 = 2131100350;
		public static final int symbol_165 = 2131100351;
		public static final int symbol_166 = 2131100352;
		public static final int symbol_167 = 2131100353;
		public static final int symbol_168 = 2131100354;
		public static final int symbol_169 = 2131100355;
		public static final int symbol_17 = 2131100356;
		public static final int symbol_170 = 2131100357;
		public static final int symbol_171 = 2131100358;
		public static final int symbol_18 = 2131100359;
		/**
		 * symbol_189 is 2131100360, between symbol_18 at 2131100359 and symbol_19 at 2131100361. A
		 * three-digit suffix can sit in the middle of the two-digit ones.
		 */
		public static final int symbol_189 = 2131100360;
		public static final int symbol_19 = 2131100361;
		public static final int symbol_196 = 2131100362;
		public static final int symbol_2 = 2131100363;
		public static final int symbol_20 = 2131100364;
		public static final int symbol_203 = 2131100365;
		public static final int symbol_204 = 2131100366;
		public static final int symbol_205 = 2131100367;
		public static final int symbol_206 = 2131100368;
		public static final int symbol_207 = 2131100369;
		public static final int symbol_208 = 2131100370;
		public static final int symbol_209 = 2131100371;
		public static final int symbol_21 = 2131100372;
		public static final int symbol_210 = 2131100373;
		public static final int symbol_211 = 2131100374;
		public static final int symbol_212 = 2131100375;
		public static final int symbol_213 = 2131100376;
		public static final int symbol_214 = 2131100377;
		public static final int symbol_215 = 2131100378;
		public static final int symbol_216 = 2131100379;
		public static final int symbol_217 = 2131100380;
		public static final int symbol_218 = 2131100381;
		public static final int symbol_219 = 2131100382;
		public static final int symbol_22 = 2131100383;
		public static final int symbol_220 = 2131100384;
		public static final int symbol_221 = 2131100385;
		public static final int symbol_222 = 2131100386;
		public static final int symbol_223 = 2131100387;
		public static final int symbol_224 = 2131100388;
		public static final int symbol_225 = 2131100389;
		public static final int symbol_226 = 2131100390;
		public static final int symbol_227 = 2131100391;
		public static final int symbol_228 = 2131100392;
		public static final int symbol_229 = 2131100393;
		public static final int symbol_23 = 2131100394;
		public static final int symbol_24 = 2131100395;
		public static final int symbol_25 = 2131100396;
		public static final int symbol_26 = 2131100397;
		public static final int symbol_27 = 2131100398;
		public static final int symbol_28 = 2131100399;
		public static final int symbol_29 = 2131100400;
		public static final int symbol_3 = 2131100401;
		public static final int symbol_30 = 2131100402;
		public static final int symbol_31 = 2131100403;
		public static final int symbol_32 = 2131100404;
		public static final int symbol_33 = 2131100405;
		public static final int symbol_34 = 2131100406;
		public static final int symbol_35 = 2131100407;
		public static final int symbol_36 = 2131100408;
		public static final int symbol_37 = 2131100409;
		public static final int symbol_38 = 2131100410;
		public static final int symbol_39 = 2131100411;
		public static final int symbol_4 = 2131100412;
		public static final int symbol_40 = 2131100413;
		public static final int symbol_41 = 2131100414;
		public static final int symbol_42 = 2131100415;
		public static final int symbol_43 = 2131100416;
		public static final int symbol_44 = 2131100417;
		public static final int symbol_45 = 2131100418;
		public static final int symbol_46 = 2131100419;
		public static final int symbol_47 = 2131100420;
		public static final int symbol_48 = 2131100421;
		public static final int symbol_49 = 2131100422;
		public static final int symbol_5 = 2131100423;
		public static final int symbol_50 = 2131100424;
		public static final int symbol_51 = 2131100425;
		public static final int symbol_53 = 2131100426;
		public static final int symbol_54 = 2131100427;
		public static final int symbol_55 = 2131100428;
		public static final int symbol_56 = 2131100429;
		public static final int symbol_57 = 2131100430;
		public static final int symbol_58 = 2131100431;
		public static final int symbol_59 = 2131100432;
		public static final int symbol_6 = 2131100433;
		public static final int symbol_60 = 2131100434;
		public static final int symbol_61 = 2131100435;
		public static final int symbol_62 = 2131100436;
		public static final int symbol_63 = 2131100437;
		public static final int symbol_64 = 2131100438;
		public static final int symbol_65 = 2131100439;
		public static final int symbol_66 = 2131100440;
		public static final int symbol_67 = 2131100441;
		public static final int symbol_68 = 2131100442;
		public static final int symbol_7 = 2131100443;
		public static final int symbol_70 = 2131100444;
		public static final int symbol_71 = 2131100445;
		public static final int symbol_73 = 2131100446;
		public static final int symbol_74 = 2131100447;
		public static final int symbol_75 = 2131100448;
		public static final int symbol_76 = 2131100449;
		public static final int symbol_77 = 2131100450;
		public static final int symbol_78 = 2131100451;
		public static final int symbol_79 = 2131100452;
		public static final int symbol_8 = 2131100453;
		public static final int symbol_80 = 2131100454;
		public static final int symbol_81 = 2131100455;
		public static final int symbol_82 = 2131100456;
		public static final int symbol_83 = 2131100457;
		public static final int symbol_84 = 2131100458;
		public static final int symbol_85 = 2131100459;
		public static final int symbol_86 = 2131100460;
		public static final int symbol_87 = 2131100461;
		public static final int symbol_88 = 2131100462;
		public static final int symbol_89 = 2131100463;
		public static final int symbol_9 = 2131100464;
		public static final int symbol_90 = 2131100465;
		public static final int symbol_91 = 2131100466;
		public static final int symbol_92 = 2131100467;
		public static final int symbol_93 = 2131100468;
		public static final int symbol_94 = 2131100469;
		public static final int symbol_95 = 2131100470;
		public static final int symbol_96 = 2131100471;
		public static final int symbol_98 = 2131100472;
		/**
		 * The highest value in RawIds, 2131100473. No value in any other group falls between this
		 * and ArrayIds, which starts at 2131165184.
		 */
		public static final int symbol_99 = 2131100473;
	}
	
	/**
	 * Two fields, one apart: cycle_7 is 2130968576 and shake is 2130968577. Their listing order
	 * matches both name order and value order.
	 */
	public static final class AnimIds {
		public static final int cycle_7 = 2130968576;
		public static final int shake = 2130968577;
	}
	
	/**
	 * The listing order differs from value order here. The burnMessages pair holds 2131165184 and
	 * 2131165185, and the encryptionTimeout pair, listed first, holds 2131165186 and 2131165187.
	 * In each pair the Entries id is one below the Values id. Nothing else links a pair, so code
	 * using both arrays must name both fields.
	 */
	public static final class ArrayIds {
		public static final int array_encryptionTimeoutEntries = 2131165186;
		public static final int array_encryptionTimeoutValues = 2131165187;
		public static final int array_burnMessagesEntries = 2131165184;
		public static final int array_burnMessagesValues = 2131165185;
	}
	
	/**
	 * The 49 fields take 2131296256 through 2131296304, but neither listing nor name order gives
	 * the value order. The six abs__ fields holding 2131296256 to 2131296261 come last in the
	 * listing. vpi__dark_theme sorts before white by name yet holds the higher value, 2131296303
	 * against 2131296298.
	 */
	public static final class ColorIds {
		/**
		 * accent is listed first but holds 2131296262, the seventh-lowest value in this group.
		 */
		public static final int accent = 2131296262;
		public static final int black = 2131296263;
		public static final int default_bg = 2131296264;
		public static final int default_circle_indicator_fill_color = 2131296265;
		public static final int default_circle_indicator_page_color = 2131296266;
		public static final int default_circle_indicator_stroke_color = 2131296267;
		public static final int default_complimentary_theme = 2131296268;
		public static final int default_line_indicator_selected_color = 2131296269;
		public static final int default_line_indicator_unselected_color = 2131296270;
		public static final int default_primary_text = 2131296271;
		public static final int default_primary_theme = 2131296272;
		public static final int default_primary_theme_transparent = 2131296273;
		public static final int default_secondary_text = 2131296274;
		public static final int default_title_indicator_footer_color = 2131296275;
		public static final int default_title_indicator_selected_color = 2131296276;
		public static final int default_title_indicator_text_color = 2131296277;
		public static final int default_underline_indicator_selected_color = 2131296278;
		/**
		 * The mangga_default_ fields form a run of eight, from 2131296279 to 2131296286.
		 * pressed_mangga follows at 2131296287.
		 */
		public static final int mangga_default_bg = 2131296279;
		public static final int mangga_default_brown = 2131296280;
		public static final int mangga_default_dark_brown = 2131296281;
		public static final int mangga_default_emoticon_popup = 2131296282;
		public static final int mangga_default_emoticon_pressed = 2131296283;
		public static final int mangga_default_light_orange = 2131296284;
		public static final int mangga_default_orange = 2131296285;
		public static final int mangga_default_pressed = 2131296286;
		public static final int pressed_mangga = 2131296287;
		public static final int red = 2131296288;
		public static final int transparent = 2131296289;
		public static final int vpi__background_holo_dark = 2131296290;
		public static final int vpi__background_holo_light = 2131296291;
		public static final int vpi__bright_foreground_disabled_holo_dark = 2131296292;
		public static final int vpi__bright_foreground_disabled_holo_light = 2131296293;
		public static final int vpi__bright_foreground_holo_dark = 2131296294;
		public static final int vpi__bright_foreground_holo_light = 2131296295;
		public static final int vpi__bright_foreground_inverse_holo_dark = 2131296296;
		public static final int vpi__bright_foreground_inverse_holo_light = 2131296297;
		public static final int white = 2131296298;
		/**
		 * These four abs__primary_text_ fields hold 2131296299 to 2131296302, above every vpi__
		 * holo field (2131296290 to 2131296297), even though all abs__ names sort ahead of them.
		 */
		public static final int abs__primary_text_disable_only_holo_dark = 2131296299;
		public static final int abs__primary_text_disable_only_holo_light = 2131296300;
		public static final int abs__primary_text_holo_dark = 2131296301;
		public static final int abs__primary_text_holo_light = 2131296302;
		public static final int vpi__dark_theme = 2131296303;
		public static final int vpi__light_theme = 2131296304;
		/**
		 * The lowest value in ColorIds. It appears among the last six lines, so scanning the list
		 * from the top does not find the smallest identifier first.
		 */
		public static final int abs__background_holo_dark = 2131296256;
		public static final int abs__background_holo_light = 2131296257;
		public static final int abs__bright_foreground_disabled_holo_dark = 2131296258;
		public static final int abs__bright_foreground_disabled_holo_light = 2131296259;
		public static final int abs__bright_foreground_holo_dark = 2131296260;
		public static final int abs__bright_foreground_holo_light = 2131296261;
	}
	
	/**
	 * The 31 fields cover 2131361792 to 2131361822. The abs__ fields are split into two value
	 * runs: 2131361792 to 2131361804, plus the two abs__dialog_min_width fields at the very top.
	 * default_ fields, activity_ margins and keyboard_height lie between those runs.
	 */
	public static final class DimenIds {
		public static final int default_circle_indicator_radius = 2131361807;
		public static final int default_circle_indicator_stroke_width = 2131361808;
		public static final int default_line_indicator_gap_width = 2131361809;
		public static final int default_line_indicator_line_width = 2131361810;
		public static final int default_line_indicator_stroke_width = 2131361811;
		public static final int default_title_indicator_clip_padding = 2131361812;
		public static final int default_title_indicator_footer_indicator_height = 2131361813;
		public static final int default_title_indicator_footer_indicator_underline_padding = 2131361814;
		public static final int default_title_indicator_footer_line_height = 2131361815;
		public static final int default_title_indicator_footer_padding = 2131361816;
		public static final int default_title_indicator_text_size = 2131361817;
		public static final int default_title_indicator_title_padding = 2131361818;
		public static final int default_title_indicator_top_padding = 2131361819;
		/**
		 * The lowest value in DimenIds, 2131361792. It opens the abs__ run, which ends with
		 * abs__search_view_text_min_width at 2131361804.
		 */
		public static final int abs__action_bar_default_height = 2131361792;
		public static final int abs__action_bar_icon_vertical_padding = 2131361793;
		public static final int abs__action_bar_subtitle_bottom_margin = 2131361794;
		public static final int abs__action_bar_subtitle_text_size = 2131361795;
		public static final int abs__action_bar_subtitle_top_margin = 2131361796;
		public static final int abs__action_bar_title_text_size = 2131361797;
		public static final int abs__action_button_min_width = 2131361798;
		public static final int abs__config_prefDialogWidth = 2131361799;
		public static final int abs__dropdownitem_icon_width = 2131361800;
		public static final int abs__dropdownitem_text_padding_left = 2131361801;
		public static final int abs__dropdownitem_text_padding_right = 2131361802;
		public static final int abs__search_view_preferred_width = 2131361803;
		public static final int abs__search_view_text_min_width = 2131361804;
		/**
		 * The activity_ margins hold 2131361805 and 2131361806. They follow the abs__ run
		 * directly, just ahead of the default_ fields that start at 2131361807.
		 */
		public static final int activity_horizontal_margin = 2131361805;
		public static final int activity_vertical_margin = 2131361806;
		/**
		 * keyboard_height is 2131361820, one above default_title_indicator_top_padding at
		 * 2131361819 and one below abs__dialog_min_width_major.
		 */
		public static final int keyboard_height = 2131361820;
		/**
		 * The two abs__dialog_min_width fields hold the highest values here, 2131361821 and
		 * 2131361822, even though their names sort among the first.
		 */
		public static final int abs__dialog_min_width_major = 2131361821;
		public static final int abs__dialog_min_width_minor = 2131361822;
	}
	
	/**
	 * 330 fields, from 2130837504 to 2130837833, one apart in the listed name order. This is the
	 * lowest range in AppResources. Several names also appear in other groups, for example avatar,
	 * delete, mag_glass and mangga_logo. Each of those pairs holds different numbers, so the
	 * qualifying class must match the group a caller expects.
	 */
	public static final class DrawableIds {
		/**
		 * The ab_ names come before the abs__ names because '_' sorts before 's'. That is why
		 * ab_transparent_mangga (2130837509) is directly below abs__ab_bottom_solid_dark_holo
		 * (2130837510).
		 */
		public static final int ab_background_textured_mangga = 2130837504;
		public static final int ab_bottom_solid_mangga = 2130837505;
		public static final int ab_solid_mangga = 2130837506;
		public static final int ab_stacked_solid_mangga = 2130837507;
		public static final int ab_texture_tile_mangga = 2130837508;
		public static final int ab_transparent_mangga = 2130837509;
		public static final int abs__ab_bottom_solid_dark_holo = 2130837510;
		public static final int abs__ab_bottom_solid_inverse_holo = 2130837511;
		public static final int abs__ab_bottom_solid_light_holo = 2130837512;
		public static final int abs__ab_bottom_transparent_dark_holo = 2130837513;
		public static final int abs__ab_bottom_transparent_light_holo = 2130837514;
		public static final int abs__ab_share_pack_holo_dark = 2130837515;
		public static final int abs__ab_share_pack_holo_light = 2130837516;
		public static final int abs__ab_solid_dark_holo = 2130837517;
		public static final int abs__ab_solid_light_holo = 2130837518;
		public static final int abs__ab_solid_shadow_holo = 2130837519;
		public static final int abs__ab_stacked_solid_dark_holo = 2130837520;
		public static final int abs__ab_stacked_solid_light_holo = 2130837521;
		public static final int abs__ab_stacked_transparent_dark_holo = 2130837522;
		public static final int abs__ab_stacked_transparent_light_holo = 2130837523;
		public static final int abs__ab_transparent_dark_holo = 2130837524;
		public static final int abs__ab_transparent_light_holo = 2130837525;
		public static final int abs__activated_background_holo_dark = 2130837526;
		public static final int abs__activated_background_holo_light = 2130837527;
		public static final int abs__btn_cab_done_default_holo_dark = 2130837528;
		public static final int abs__btn_cab_done_default_holo_light = 2130837529;
		public static final int abs__btn_cab_done_focused_holo_dark = 2130837530;
		public static final int abs__btn_cab_done_focused_holo_light = 2130837531;
		public static final int abs__btn_cab_done_holo_dark = 2130837532;
		public static final int abs__btn_cab_done_holo_light = 2130837533;
		public static final int abs__btn_cab_done_pressed_holo_dark = 2130837534;
		public static final int abs__btn_cab_done_pressed_holo_light = 2130837535;
		public static final int abs__cab_background_bottom_holo_dark = 2130837536;
		public static final int abs__cab_background_bottom_holo_light = 2130837537;
		public static final int abs__cab_background_top_holo_dark = 2130837538;
		public static final int abs__cab_background_top_holo_light = 2130837539;
		public static final int abs__ic_ab_back_holo_dark = 2130837540;
		public static final int abs__ic_ab_back_holo_light = 2130837541;
		public static final int abs__ic_cab_done_holo_dark = 2130837542;
		public static final int abs__ic_cab_done_holo_light = 2130837543;
		public static final int abs__ic_clear = 2130837544;
		public static final int abs__ic_clear_disabled = 2130837545;
		public static final int abs__ic_clear_holo_light = 2130837546;
		public static final int abs__ic_clear_normal = 2130837547;
		public static final int abs__ic_clear_search_api_disabled_holo_light = 2130837548;
		public static final int abs__ic_clear_search_api_holo_light = 2130837549;
		public static final int abs__ic_commit_search_api_holo_dark = 2130837550;
		public static final int abs__ic_commit_search_api_holo_light = 2130837551;
		public static final int abs__ic_go = 2130837552;
		public static final int abs__ic_go_search_api_holo_light = 2130837553;
		public static final int abs__ic_menu_moreoverflow_holo_dark = 2130837554;
		public static final int abs__ic_menu_moreoverflow_holo_light = 2130837555;
		public static final int abs__ic_menu_moreoverflow_normal_holo_dark = 2130837556;
		public static final int abs__ic_menu_moreoverflow_normal_holo_light = 2130837557;
		public static final int abs__ic_menu_share_holo_dark = 2130837558;
		public static final int abs__ic_menu_share_holo_light = 2130837559;
		public static final int abs__ic_search = 2130837560;
		public static final int abs__ic_search_api_holo_light = 2130837561;
		public static final int abs__ic_voice_search = 2130837562;
		public static final int abs__ic_voice_search_api_holo_light = 2130837563;
		public static final int abs__item_background_holo_dark = 2130837564;
		public static final int abs__item_background_holo_light = 2130837565;
		public static final int abs__list_activated_holo = 2130837566;
		public static final int abs__list_divider_holo_dark = 2130837567;
		public static final int abs__list_divider_holo_light = 2130837568;
		public static final int abs__list_focused_holo = 2130837569;
		public static final int abs__list_longpressed_holo = 2130837570;
		public static final int abs__list_pressed_holo_dark = 2130837571;
		public static final int abs__list_pressed_holo_light = 2130837572;
		public static final int abs__list_selector_background_transition_holo_dark = 2130837573;
		public static final int abs__list_selector_background_transition_holo_light = 2130837574;
		public static final int abs__list_selector_disabled_holo_dark = 2130837575;
		public static final int abs__list_selector_disabled_holo_light = 2130837576;
		public static final int abs__list_selector_holo_dark = 2130837577;
		public static final int abs__list_selector_holo_light = 2130837578;
		public static final int abs__menu_dropdown_panel_holo_dark = 2130837579;
		public static final int abs__menu_dropdown_panel_holo_light = 2130837580;
		public static final int abs__progress_bg_holo_dark = 2130837581;
		public static final int abs__progress_bg_holo_light = 2130837582;
		public static final int abs__progress_horizontal_holo_dark = 2130837583;
		public static final int abs__progress_horizontal_holo_light = 2130837584;
		public static final int abs__progress_medium_holo = 2130837585;
		public static final int abs__progress_primary_holo_dark = 2130837586;
		public static final int abs__progress_primary_holo_light = 2130837587;
		public static final int abs__progress_secondary_holo_dark = 2130837588;
		public static final int abs__progress_secondary_holo_light = 2130837589;
		public static final int abs__search_dropdown_dark = 2130837590;
		public static final int abs__search_dropdown_light = 2130837591;
		public static final int abs__spinner_48_inner_holo = 2130837592;
		public static final int abs__spinner_48_outer_holo = 2130837593;
		public static final int abs__spinner_ab_default_holo_dark = 2130837594;
		public static final int abs__spinner_ab_default_holo_light = 2130837595;
		public static final int abs__spinner_ab_disabled_holo_dark = 2130837596;
		public static final int abs__spinner_ab_disabled_holo_light = 2130837597;
		public static final int abs__spinner_ab_focused_holo_dark = 2130837598;
		public static final int abs__spinner_ab_focused_holo_light = 2130837599;
		public static final int abs__spinner_ab_holo_dark = 2130837600;
		public static final int abs__spinner_ab_holo_light = 2130837601;
		public static final int abs__spinner_ab_pressed_holo_dark = 2130837602;
		public static final int abs__spinner_ab_pressed_holo_light = 2130837603;
		public static final int abs__tab_indicator_ab_holo = 2130837604;
		public static final int abs__tab_selected_focused_holo = 2130837605;
		public static final int abs__tab_selected_holo = 2130837606;
		public static final int abs__tab_selected_pressed_holo = 2130837607;
		public static final int abs__tab_unselected_pressed_holo = 2130837608;
		public static final int abs__textfield_search_default_holo_dark = 2130837609;
		public static final int abs__textfield_search_default_holo_light = 2130837610;
		public static final int abs__textfield_search_right_default_holo_dark = 2130837611;
		public static final int abs__textfield_search_right_default_holo_light = 2130837612;
		public static final int abs__textfield_search_right_selected_holo_dark = 2130837613;
		public static final int abs__textfield_search_right_selected_holo_light = 2130837614;
		public static final int abs__textfield_search_selected_holo_dark = 2130837615;
		public static final int abs__textfield_search_selected_holo_light = 2130837616;
		public static final int abs__textfield_searchview_holo_dark = 2130837617;
		public static final int abs__textfield_searchview_holo_light = 2130837618;
		public static final int abs__textfield_searchview_right_holo_dark = 2130837619;
		public static final int abs__textfield_searchview_right_holo_light = 2130837620;
		public static final int abs__toast_frame = 2130837621;
		public static final int ac_setup_background = 2130837622;
		public static final int activated_background_holo_light = 2130837623;
		/**
		 * add_contact also appears in LayoutIds, at 2130903063; this drawable identifier is
		 * 2130837624.
		 */
		public static final int add_contact = 2130837624;
		public static final int add_icon = 2130837625;
		public static final int application_tag = 2130837626;
		/**
		 * ViewIds.avatar holds 2131427385. This field, 2130837627, is a different identifier from
		 * a different range.
		 */
		public static final int avatar = 2130837627;
		public static final int away = 2130837628;
		public static final int away_icon = 2130837629;
		public static final int bg_grid = 2130837630;
		public static final int big_default_avatar = 2130837631;
		public static final int blocked = 2130837632;
		public static final int btn_cab_done_default_mangga = 2130837633;
		public static final int btn_cab_done_focused_mangga = 2130837634;
		public static final int btn_cab_done_mangga = 2130837635;
		public static final int btn_cab_done_pressed_mangga = 2130837636;
		public static final int btn_crop_operator = 2130837637;
		public static final int btn_crop_pressed = 2130837638;
		public static final int bubble = 2130837639;
		public static final int bubble_chat = 2130837640;
		public static final int button_selector = 2130837641;
		public static final int cab_background_bottom_mangga = 2130837642;
		public static final int cab_background_top_mangga = 2130837643;
		public static final int call_failed = 2130837644;
		public static final int call_successed = 2130837645;
		public static final int camera_crop_height = 2130837646;
		public static final int camera_crop_width = 2130837647;
		public static final int cancel_button = 2130837648;
		public static final int cancel_pressed = 2130837649;
		public static final int cancel_raised = 2130837650;
		public static final int chat = 2130837651;
		public static final int chat_bg = 2130837652;
		public static final int chat_bubble_receive = 2130837653;
		public static final int chat_bubble_send = 2130837654;
		public static final int chat_end = 2130837655;
		public static final int chat_screen = 2130837656;
		public static final int checkbox_indicator = 2130837657;
		public static final int checkbox_selected = 2130837658;
		public static final int checkbox_unselected = 2130837659;
		public static final int chevron = 2130837660;
		public static final int clear = 2130837661;
		public static final int connected = 2130837662;
		/**
		 * The plain connecting entry is 2130837663. The numbered ones use two-digit suffixes with
		 * a leading zero, so text order matches numeric order here: connecting_01 is 2130837664
		 * and connecting_08 is 2130837671. In these literals, connecting_0n works out to
		 * 2130837663 + n for n from 1 to 8, unlike the RawIds families.
		 */
		public static final int connecting = 2130837663;
		public static final int connecting_01 = 2130837664;
		public static final int connecting_02 = 2130837665;
		public static final int connecting_03 = 2130837666;
		public static final int connecting_04 = 2130837667;
		public static final int connecting_05 = 2130837668;
		public static final int connecting_06 = 2130837669;
		public static final int connecting_07 = 2130837670;
		public static final int connecting_08 = 2130837671;
		public static final int contact_block = 2130837672;
		public static final int contact_chat = 2130837673;
		public static final int contact_delete = 2130837674;
		public static final int contact_edit = 2130837675;
		public static final int contact_unblock = 2130837676;
		public static final int custom_menu_selector = 2130837677;
		public static final int default_avatar = 2130837678;
		public static final int default_avatar_encrypted = 2130837679;
		/**
		 * StringIds.delete is 2131558498 and ViewIds.delete is 2131427438; this one is 2130837680.
		 */
		public static final int delete = 2130837680;
		public static final int deleted = 2130837681;
		public static final int delivered = 2130837682;
		/**
		 * The disconnected frames repeat the connecting pattern. The plain entry is 2130837683 and
		 * the numbered ones run from 2130837684 to 2130837691, each exactly 20 above the
		 * connecting frame with the same suffix (2130837684 − 2130837664 = 20).
		 */
		public static final int disconnected = 2130837683;
		public static final int disconnected_01 = 2130837684;
		public static final int disconnected_02 = 2130837685;
		public static final int disconnected_03 = 2130837686;
		public static final int disconnected_04 = 2130837687;
		public static final int disconnected_05 = 2130837688;
		public static final int disconnected_06 = 2130837689;
		public static final int disconnected_07 = 2130837690;
		public static final int disconnected_08 = 2130837691;
		public static final int dnd = 2130837692;
		public static final int download = 2130837693;
		public static final int emoticon_background = 2130837694;
		public static final int emoticon_loading = 2130837695;
		public static final int fb_tag = 2130837696;
		public static final int hide = 2130837697;
		public static final int ic_burn = 2130837698;
		public static final int ic_burn_time = 2130837699;
		/**
		 * The eight ic_burn_time_ fields take 2130837700 to 2130837707 in text order of their
		 * suffixes: 0, 1800000, 300000, 3600000, 43200000, 60000, 600000, 86400000. For example,
		 * ic_burn_time_60000 is 2130837705 even though its suffix is the second smallest. Choosing
		 * one by the number in its name needs an explicit mapping.
		 */
		public static final int ic_burn_time_0 = 2130837700;
		public static final int ic_burn_time_1800000 = 2130837701;
		public static final int ic_burn_time_300000 = 2130837702;
		public static final int ic_burn_time_3600000 = 2130837703;
		public static final int ic_burn_time_43200000 = 2130837704;
		public static final int ic_burn_time_60000 = 2130837705;
		public static final int ic_burn_time_600000 = 2130837706;
		public static final int ic_burn_time_86400000 = 2130837707;
		public static final int ic_call = 2130837708;
		public static final int ic_cancel = 2130837709;
		public static final int ic_clear = 2130837710;
		public static final int ic_disable_speaker = 2130837711;
		public static final int ic_endcall = 2130837712;
		public static final int ic_launcher = 2130837713;
		public static final int ic_menu_call = 2130837714;
		public static final int ic_more = 2130837715;
		public static final int ic_muted = 2130837716;
		public static final int ic_option_audio = 2130837717;
		public static final int ic_option_camera = 2130837718;
		public static final int ic_option_file = 2130837719;
		public static final int ic_option_gallery = 2130837720;
		public static final int ic_option_location = 2130837721;
		public static final int ic_option_video = 2130837722;
		public static final int ic_reset = 2130837723;
		public static final int ic_rotate_left = 2130837724;
		public static final int ic_rotate_right = 2130837725;
		public static final int ic_save = 2130837726;
		public static final int ic_secure = 2130837727;
		public static final int ic_send = 2130837728;
		public static final int ic_smiley = 2130837729;
		public static final int ic_speaker = 2130837730;
		public static final int ic_unmute = 2130837731;
		public static final int indicator_autocrop = 2130837732;
		public static final int invite_fb = 2130837733;
		public static final int invite_fb_big = 2130837734;
		public static final int invite_icon = 2130837735;
		public static final int invite_phonebook = 2130837736;
		public static final int invite_phonebook_big = 2130837737;
		public static final int item_background_holo_light = 2130837738;
		public static final int list_activated_holo = 2130837739;
		public static final int list_focused_holo = 2130837740;
		public static final int list_focused_mangga = 2130837741;
		public static final int list_longpressed_holo = 2130837742;
		public static final int list_pressed_holo_light = 2130837743;
		public static final int list_selector_background_transition_holo_light = 2130837744;
		public static final int list_selector_disabled_holo_light = 2130837745;
		public static final int list_selector_holo_light = 2130837746;
		/**
		 * RawIds.mag_glass holds 2131099695; this drawable one holds 2130837747.
		 */
		public static final int mag_glass = 2130837747;
		public static final int mangga_background = 2130837748;
		public static final int mangga_icon = 2130837749;
		public static final int mangga_icon_selected = 2130837750;
		public static final int mangga_icon_unselected = 2130837751;
		public static final int mangga_logo = 2130837752;
		public static final int mangga_splash = 2130837753;
		public static final int mangga_tab_icon = 2130837754;
		public static final int mangga_tag = 2130837755;
		public static final int mark_all_read = 2130837756;
		public static final int mark_read = 2130837757;
		public static final int menu_dropdown_panel_mangga = 2130837758;
		public static final int more_option_bg = 2130837759;
		public static final int new_chat = 2130837760;
		public static final int new_message = 2130837761;
		public static final int notification_icon_connected = 2130837762;
		public static final int notification_icon_connecting = 2130837763;
		/**
		 * Only one numbered variant exists in this family: notification_icon_connecting is
		 * 2130837763 and notification_icon_connecting_01 is 2130837764.
		 */
		public static final int notification_icon_connecting_01 = 2130837764;
		public static final int notification_icon_disconnected = 2130837765;
		public static final int notification_icon_white = 2130837766;
		public static final int offline = 2130837767;
		public static final int pencil = 2130837768;
		public static final int pending = 2130837769;
		public static final int phone_tag = 2130837770;
		public static final int phonebook_call = 2130837771;
		public static final int phonebook_invite = 2130837772;
		public static final int phonebook_refresh = 2130837773;
		public static final int phonebook_sms = 2130837774;
		public static final int photo_border = 2130837775;
		public static final int picture_lock_tutorial = 2130837776;
		public static final int pressed_background_mangga = 2130837777;
		public static final int progress_bg_mangga = 2130837778;
		public static final int progress_horizontal_mangga = 2130837779;
		public static final int progress_primary_mangga = 2130837780;
		public static final int progress_secondary_mangga = 2130837781;
		/**
		 * purchase_subcription (2130837782) and purchase_subscription (2130837783) are two
		 * separate constants. Their names differ by one letter, so using the wrong spelling still
		 * compiles and yields the neighbouring identifier.
		 */
		public static final int purchase_subcription = 2130837782;
		public static final int purchase_subscription = 2130837783;
		public static final int read = 2130837784;
		public static final int received_picture_background = 2130837785;
		public static final int reveal = 2130837786;
		public static final int rounded_background = 2130837787;
		public static final int search_field = 2130837788;
		public static final int select_all = 2130837789;
		public static final int selectable_background_mangga = 2130837790;
		public static final int selector_crop_button = 2130837791;
		public static final int send_button = 2130837792;
		public static final int send_log = 2130837793;
		public static final int sent = 2130837794;
		public static final int sent_picture_background = 2130837795;
		public static final int setting = 2130837796;
		public static final int share_icon = 2130837797;
		public static final int show = 2130837798;
		public static final int spinner_ab_default_mangga = 2130837799;
		public static final int spinner_ab_disabled_mangga = 2130837800;
		public static final int spinner_ab_focused_mangga = 2130837801;
		public static final int spinner_ab_pressed_mangga = 2130837802;
		public static final int spinner_background_ab_mangga = 2130837803;
		public static final int splash_bg = 2130837804;
		public static final int status_alert_bar = 2130837805;
		public static final int sticker_encrypted = 2130837806;
		public static final int sticker_loading = 2130837807;
		public static final int tab_indicator_ab_mangga = 2130837808;
		public static final int tab_selected_focused_mangga = 2130837809;
		public static final int tab_selected_mangga = 2130837810;
		public static final int tab_selected_pressed_mangga = 2130837811;
		public static final int tab_unselected_focused_mangga = 2130837812;
		public static final int tab_unselected_mangga = 2130837813;
		public static final int tab_unselected_pressed_mangga = 2130837814;
		public static final int textfield_background = 2130837815;
		public static final int thumbnail_audio = 2130837816;
		public static final int thumbnail_encrypted = 2130837817;
		public static final int thumbnail_file = 2130837818;
		public static final int thumbnail_picture = 2130837819;
		public static final int thumbnail_video = 2130837820;
		public static final int translate = 2130837821;
		public static final int unauthorized_account = 2130837822;
		public static final int unselect_all = 2130837823;
		public static final int upload = 2130837824;
		public static final int view_log = 2130837825;
		/**
		 * LayoutIds has a tab_indicator field at 2130903133. This vpi__tab_indicator drawable,
		 * 2130837826, is unrelated to it by number.
		 */
		public static final int vpi__tab_indicator = 2130837826;
		public static final int vpi__tab_selected_focused_holo = 2130837827;
		public static final int vpi__tab_selected_holo = 2130837828;
		public static final int vpi__tab_selected_pressed_holo = 2130837829;
		public static final int vpi__tab_unselected_focused_holo = 2130837830;
		public static final int vpi__tab_unselected_holo = 2130837831;
		public static final int vpi__tab_unselected_pressed_holo = 2130837832;
		/**
		 * The highest value in DrawableIds. The group continues with no gap from 2130837504 up to
		 * this 2130837833.
		 */
		public static final int weatherbot = 2130837833;
	}
	
	/**
	 * 316 fields, listed by name in character-code order, with capitals first. Their values from
	 * 2131427328 to 2131427643 do not follow that order, so neighbours in the listing are seldom
	 * neighbours in value. Every value here is a constant variable, so a switch over these
	 * identifiers can use them as case labels. Such a switch must not list two fields with the
	 * same value.
	 */
	public static final class ViewIds {
		/**
		 * Button01 (2131427511), LinearLayout1 (2131427456) and TextView01 (2131427507) head the
		 * list only because capital letters sort before lowercase. Their values lie in the middle
		 * of the group's range.
		 */
		public static final int Button01 = 2131427511;
		public static final int LinearLayout1 = 2131427456;
		public static final int TextView01 = 2131427507;
		public static final int abs__action_bar = 2131427367;
		public static final int abs__action_bar_container = 2131427366;
		public static final int abs__action_bar_subtitle = 2131427352;
		public static final int abs__action_bar_title = 2131427351;
		public static final int abs__action_context_bar = 2131427368;
		/**
		 * The lowest value in ViewIds, 2131427328, even though this entry is listed sixth.
		 */
		public static final int abs__action_menu_divider = 2131427328;
		public static final int abs__action_menu_presenter = 2131427329;
		public static final int abs__action_mode_bar = 2131427372;
		public static final int abs__action_mode_bar_stub = 2131427371;
		public static final int abs__action_mode_close_button = 2131427355;
		public static final int abs__activity_chooser_view_content = 2131427356;
		public static final int abs__checkbox = 2131427363;
		public static final int abs__content = 2131427369;
		public static final int abs__default_activity_button = 2131427359;
		public static final int abs__expand_activities_button = 2131427357;
		public static final int abs__home = 2131427330;
		public static final int abs__icon = 2131427361;
		public static final int abs__image = 2131427358;
		public static final int abs__imageButton = 2131427353;
		public static final int abs__list_item = 2131427360;
		public static final int abs__progress_circular = 2131427331;
		public static final int abs__progress_horizontal = 2131427332;
		public static final int abs__radio = 2131427364;
		public static final int abs__search_badge = 2131427375;
		public static final int abs__search_bar = 2131427374;
		public static final int abs__search_button = 2131427376;
		public static final int abs__search_close_btn = 2131427381;
		public static final int abs__search_edit_frame = 2131427377;
		public static final int abs__search_go_btn = 2131427383;
		public static final int abs__search_mag_icon = 2131427378;
		public static final int abs__search_plate = 2131427379;
		public static final int abs__search_src_text = 2131427380;
		public static final int abs__search_voice_btn = 2131427384;
		public static final int abs__shortcut = 2131427365;
		public static final int abs__split_action_bar = 2131427370;
		public static final int abs__submit_area = 2131427382;
		public static final int abs__textButton = 2131427354;
		public static final int abs__title = 2131427362;
		public static final int abs__up = 2131427333;
		/**
		 * Several call-related fields form one consecutive run spread across the alphabet.
		 * callView 2131427420, status 2131427421 and username 2131427422 start it, and
		 * incoming_call_view 2131427430, acceptCall 2131427431 and rejectCall 2131427432 end it.
		 */
		public static final int acceptCall = 2131427431;
		public static final int accept_subscription = 2131427611;
		public static final int action_bar = 2131427334;
		public static final int addAlias = 2131427409;
		public static final int addContactPhoneNumber = 2131427406;
		public static final int alias = 2131427637;
		public static final int availabilitySpinner = 2131427474;
		public static final int avatar = 2131427385;
		public static final int avatar_button = 2131427472;
		public static final int back = 2131427641;
		/**
		 * StringIds.block is 2131558423; this view identifier is 2131427441.
		 */
		public static final int block = 2131427441;
		public static final int bottom = 2131427349;
		public static final int bottom_type_bar = 2131427489;
		public static final int btnAdd = 2131427410;
		public static final int btnBurnTimer = 2131427493;
		public static final int btnCancel = 2131427414;
		public static final int btnMoreOption = 2131427490;
		public static final int btnNewChatFacebook = 2131427539;
		public static final int btnNewChatMangga = 2131427538;
		public static final int btnOK = 2131427548;
		public static final int btnOk = 2131427413;
		public static final int btnReset = 2131427623;
		public static final int btnSave = 2131427475;
		public static final int btnSearch = 2131427407;
		public static final int btnSend = 2131427494;
		public static final int btnSignInFacebook = 2131427482;
		public static final int btnSkip = 2131427483;
		public static final int btnSmiley = 2131427492;
		public static final int btnStartProgress = 2131427588;
		public static final int btnSubmitCodeFailure = 2131427510;
		public static final int btnSubmitCodeWaiting = 2131427524;
		public static final int btn_add = 2131427402;
		public static final int btn_ok_tutorial = 2131427553;
		public static final int burnTimer = 2131427582;
		public static final int burn_icon = 2131427581;
		public static final int button4 = 2131427514;
		public static final int buttonCancel = 2131427556;
		public static final int buttonOK = 2131427557;
		public static final int button_cancel = 2131427594;
		public static final int button_retry = 2131427573;
		public static final int call = 2131427400;
		public static final int callView = 2131427420;
		public static final int call_duration = 2131427580;
		public static final int cancel_button = 2131427419;
		public static final int celular_data_required_view = 2131427527;
		public static final int chatFileThumbnail = 2131427586;
		public static final int chat_avatar = 2131427576;
		public static final int chat_details = 2131427577;
		public static final int chat_message = 2131427579;
		public static final int chat_message_compose_field = 2131427491;
		public static final int chat_picture_overlay = 2131427593;
		public static final int chat_picture_thumbnail = 2131427592;
		public static final int chat_title = 2131427391;
		/**
		 * LayoutIds.checkbox holds 2130903071. This view identifier is 2131427416, so the two
		 * cannot stand in for each other.
		 */
		public static final int checkbox = 2131427416;
		public static final int clear = 2131427642;
		public static final int code_failure = 2131427508;
		public static final int code_invalid_auto = 2131427523;
		public static final int code_invalid_manual = 2131427509;
		public static final int code_name = 2131427459;
		public static final int code_waiting = 2131427520;
		public static final int connected_view = 2131427424;
		public static final int connection_icon = 2131427471;
		public static final int connection_layout = 2131427469;
		public static final int connection_status = 2131427470;
		public static final int contact_search_avatar = 2131427454;
		public static final int contact_search_name = 2131427455;
		public static final int count = 2131427628;
		public static final int country_code_button = 2131427501;
		public static final int country_code_field = 2131427405;
		public static final int country_code_list = 2131427458;
		public static final int country_code_search = 2131427457;
		public static final int custom_menu_item_caption = 2131427467;
		public static final int custom_menu_item_icon = 2131427466;
		public static final int custom_menu_table = 2131427465;
		/**
		 * default_menu is 2131427335, just below listMode 2131427336, normal 2131427337 and
		 * tabMode 2131427338. Each step is one, so these values are not distinct bits.
		 */
		public static final int default_menu = 2131427335;
		public static final int delete = 2131427438;
		public static final int dialogPassphraseLock = 2131427555;
		public static final int dialog_content = 2131427542;
		public static final int dialog_title = 2131427541;
		public static final int did_not_recieve_text_view = 2131427506;
		/**
		 * disableHome 2131427339 and homeAsUp 2131427340 lead straight into showCustom, showHome
		 * and showTitle (2131427341 to 2131427343) and useLogo (2131427344). This run of six is
		 * consecutive in value while scattered in the listing.
		 */
		public static final int disableHome = 2131427339;
		public static final int discard = 2131427461;
		public static final int dont_show = 2131427543;
		public static final int edit = 2131427435;
		public static final int edit_number = 2131427531;
		public static final int edit_query = 2131427373;
		public static final int email_field = 2131427480;
		public static final int emoticon_grid = 2131427476;
		public static final int emoticons_pager = 2131427479;
		public static final int encryption_key = 2131427423;
		public static final int encryption_status_icon = 2131427585;
		public static final int endCall = 2131427427;
		public static final int end_chat_title = 2131427397;
		public static final int enter_phone_number_view = 2131427500;
		public static final int error_detail = 2131427572;
		public static final int exit_button = 2131427529;
		public static final int fileName = 2131427591;
		public static final int file_grid = 2131427484;
		public static final int file_name = 2131427596;
		public static final int file_size = 2131427597;
		public static final int file_transfer_progress = 2131427595;
		public static final int filename = 2131427488;
		public static final int flipperSelectPictureLock = 2131427621;
		public static final int footer_for_emoticons = 2131427449;
		public static final int footer_layout = 2131427448;
		public static final int forward = 2131427640;
		public static final int full_screenImage = 2131427495;
		public static final int grid_item_image = 2131427485;
		public static final int grid_item_label = 2131427486;
		public static final int group = 2131427600;
		public static final int group_name = 2131427468;
		public static final int headphone = 2131427429;
		public static final int homeAsUp = 2131427340;
		public static final int horizontalScrollView1 = 2131427532;
		public static final int icon = 2131427540;
		public static final int icon_accept_subscription = 2131427610;
		public static final int icon_block = 2131427440;
		public static final int icon_call = 2131427399;
		public static final int icon_call_status = 2131427578;
		public static final int icon_cancel_subscription = 2131427616;
		public static final int icon_chat = 2131427390;
		public static final int icon_delete = 2131427437;
		public static final int icon_edit = 2131427434;
		public static final int icon_end_chat = 2131427396;
		public static final int icon_invite = 2131427562;
		public static final int icon_mark_read = 2131427393;
		public static final int icon_reject_subscription = 2131427613;
		public static final int icon_sms = 2131427559;
		public static final int icon_unblock = 2131427607;
		public static final int image = 2131427460;
		public static final int imageButton1 = 2131427518;
		public static final int imageView1 = 2131427526;
		public static final int incoming_call_view = 2131427430;
		public static final int increment = 2131427629;
		public static final int indicator = 2131427605;
		public static final int inputPhoneAddContact = 2131427403;
		public static final int invite = 2131427452;
		public static final int item = 2131427477;
		public static final int last_chat = 2131427601;
		public static final int layout_parent_chat_view = 2131427442;
		public static final int lblInputAlias = 2131427408;
		public static final int lblInputPhone = 2131427404;
		public static final int lblInstruction = 2131427546;
		public static final int lblInstructionConfirm = 2131427620;
		public static final int legal = 2131427639;
		public static final int linearlayout = 2131427636;
		public static final int list = 2131427412;
		public static final int listMode = 2131427336;
		public static final int loading = 2131427598;
		public static final int log_level_spinner = 2131427497;
		public static final int loglist = 2131427498;
		public static final int logo = 2131427638;
		public static final int logs_search = 2131427496;
		public static final int lvChatView = 2131427446;
		public static final int main_layout = 2131427622;
		public static final int mangga_splash_view = 2131427525;
		public static final int mark_read_title = 2131427394;
		public static final int message = 2131427630;
		public static final int muted = 2131427425;
		public static final int next_button = 2131427504;
		public static final int next_message = 2131427632;
		public static final int nickname = 2131427386;
		public static final int no_button = 2131427545;
		public static final int no_subscriptions_view = 2131427571;
		public static final int none = 2131427346;
		public static final int normal = 2131427337;
		public static final int notification = 2131427447;
		public static final int offline_warning = 2131427445;
		public static final int optionAudioButton = 2131427534;
		public static final int optionCameraButton = 2131427536;
		public static final int optionGalleryButton = 2131427533;
		public static final int optionInProgress = 2131427589;
		public static final int optionLocationButton = 2131427537;
		public static final int optionNotInProgress = 2131427587;
		public static final int optionVideoButton = 2131427535;
		/**
		 * In the option rows the option_, icon_ and plain fields often sit one apart.
		 * option_accept_subscription is 2131427609, icon_accept_subscription is 2131427610 and
		 * accept_subscription is 2131427611. That adjacency is only what these literals hold, so
		 * each view should be named directly rather than derived by adding one.
		 */
		public static final int option_accept_subscription = 2131427609;
		/**
		 * The block row follows the same triple: option_block 2131427439, icon_block 2131427440,
		 * block 2131427441.
		 */
		public static final int option_block = 2131427439;
		/**
		 * The call row: option_call 2131427398, icon_call 2131427399, call 2131427400. By
		 * contrast, the chat row ends in chat_title at 2131427391 rather than a field named chat.
		 */
		public static final int option_call = 2131427398;
		public static final int option_cancel_subscription = 2131427615;
		public static final int option_chat = 2131427389;
		public static final int option_delete = 2131427436;
		public static final int option_edit = 2131427433;
		/**
		 * option_end_chat 2131427395 and icon_end_chat 2131427396 pair with end_chat_title at
		 * 2131427397. option_mark_read 2131427392 and icon_mark_read 2131427393 pair with
		 * mark_read_title at 2131427394.
		 */
		public static final int option_end_chat = 2131427395;
		public static final int option_invite = 2131427561;
		public static final int option_mark_read = 2131427392;
		/**
		 * option_reject_subscription 2131427612 and icon_reject_subscription 2131427613 come
		 * before reject_subscription at 2131427614. The cancel row that follows ends in
		 * reject_cancel_subscription at 2131427617.
		 */
		public static final int option_reject_subscription = 2131427612;
		public static final int option_sms = 2131427558;
		public static final int option_unblock = 2131427606;
		public static final int pacakge_list = 2131427570;
		public static final int packages_view = 2131427567;
		public static final int password_field = 2131427481;
		public static final int personal_message = 2131427388;
		public static final int phone = 2131427387;
		public static final int phone_field = 2131427503;
		public static final int phone_label = 2131427517;
		public static final int phonebook_search = 2131427411;
		public static final int picture_lock = 2131427550;
		public static final int pm_field = 2131427473;
		public static final int presence = 2131427415;
		public static final int progressBarFileTransfer = 2131427590;
		public static final int progress_layout = 2131427624;
		public static final int progress_title = 2131427625;
		public static final int received_chat = 2131427574;
		public static final int recipient_field = 2131427444;
		public static final int register_button = 2131427635;
		public static final int rejectCall = 2131427432;
		public static final int reject_cancel_subscription = 2131427617;
		public static final int reject_subscription = 2131427614;
		public static final int remaining_time = 2131427522;
		public static final int remaining_time_progress = 2131427530;
		public static final int rosters_list = 2131427453;
		public static final int rosters_search = 2131427450;
		public static final int rotateLeft = 2131427462;
		public static final int rotateRight = 2131427463;
		public static final int save = 2131427464;
		public static final int screen_lock_disabled = 2131427618;
		public static final int sdr_icon = 2131427583;
		public static final int select_contact_bar = 2131427443;
		/**
		 * The highest value in ViewIds, 2131427643.
		 */
		public static final int send = 2131427643;
		public static final int send_button = 2131427418;
		public static final int sent_chat = 2131427626;
		public static final int server_unreachable_view = 2131427512;
		public static final int share_with = 2131427417;
		public static final int showCustom = 2131427341;
		public static final int showHome = 2131427342;
		public static final int showTitle = 2131427343;
		public static final int sms = 2131427560;
		public static final int speaker = 2131427428;
		public static final int status = 2131427421;
		public static final int status_icon = 2131427627;
		public static final int sticker = 2131427599;
		public static final int submit = 2131427631;
		public static final int subscribed_view = 2131427564;
		public static final int subscription_expires = 2131427566;
		public static final int subscription_flipper = 2131427563;
		public static final int subscription_status = 2131427565;
		public static final int subscription_status2 = 2131427568;
		public static final int switchToPictureLock = 2131427549;
		public static final int tabMode = 2131427338;
		public static final int tab_image = 2131427633;
		public static final int tab_name = 2131427634;
		public static final int textView = 2131427554;
		public static final int textView1 = 2131427528;
		public static final int textView2 = 2131427502;
		public static final int textView3 = 2131427505;
		public static final int textView4 = 2131427516;
		public static final int textView6 = 2131427519;
		public static final int textView8 = 2131427521;
		public static final int thumbnail = 2131427487;
		public static final int time_divider = 2131427575;
		public static final int timestamp = 2131427584;
		public static final int timestamps = 2131427602;
		public static final int titles = 2131427478;
		public static final int top = 2131427350;
		public static final int tos = 2131427401;
		/**
		 * triangle (2131427347), underline (2131427348), bottom (2131427349) and top (2131427350)
		 * follow wrap_content (2131427345) and none (2131427346) as one consecutive run.
		 */
		public static final int triangle = 2131427347;
		public static final int tutorial = 2131427552;
		public static final int tutorial_layout = 2131427551;
		public static final int txtConfirmPassphraseLock = 2131427619;
		public static final int txtDetailError = 2131427513;
		public static final int txtPassphraseLock = 2131427547;
		public static final int unMuted = 2131427426;
		public static final int unblock = 2131427608;
		public static final int underline = 2131427348;
		public static final int unlock_screen = 2131427451;
		public static final int unread_chat = 2131427603;
		public static final int useLogo = 2131427344;
		public static final int username = 2131427422;
		public static final int vat_excluded = 2131427569;
		public static final int view_flipper = 2131427499;
		public static final int view_pager = 2131427604;
		public static final int waiting_for_sms_view = 2131427515;
		public static final int wrap_content = 2131427345;
		public static final int yes_button = 2131427544;
	}
	
	/**
	 * 13 fields, listed in name order with values one apart, from 2131492864 to 2131492876.
	 */
	public static final class IntegerIds {
		public static final int abs__max_action_buttons = 2131492864;
		public static final int category_background_color = 2131492865;
		public static final int category_text_color = 2131492866;
		public static final int circle_fill_color = 2131492867;
		public static final int circle_page_color = 2131492868;
		public static final int circle_stroke_color = 2131492869;
		/**
		 * The default_circle_indicator_ names appear in three groups with unrelated numbers.
		 * ColorIds.default_circle_indicator_fill_color is 2131296265,
		 * DimenIds.default_circle_indicator_radius is 2131361807 and this orientation field is
		 * 2131492870.
		 */
		public static final int default_circle_indicator_orientation = 2131492870;
		public static final int default_title_indicator_footer_indicator_style = 2131492871;
		public static final int default_title_indicator_line_position = 2131492872;
		public static final int default_underline_indicator_fade_delay = 2131492873;
		public static final int default_underline_indicator_fade_length = 2131492874;
		public static final int preference_category_background_color = 2131492875;
		public static final int preference_category_text_color = 2131492876;
	}
	
	/**
	 * 98 fields in name order, one apart, from 2130903040 to 2130903137. Names shared with other
	 * groups, such as checkbox, update_contact and add_contact, hold different numbers here.
	 */
	public static final class LayoutIds {
		public static final int abs__action_bar_home = 2130903040;
		public static final int abs__action_bar_tab = 2130903041;
		public static final int abs__action_bar_tab_bar_view = 2130903042;
		public static final int abs__action_bar_title_item = 2130903043;
		public static final int abs__action_menu_item_layout = 2130903044;
		public static final int abs__action_menu_layout = 2130903045;
		public static final int abs__action_mode_bar = 2130903046;
		public static final int abs__action_mode_close_item = 2130903047;
		public static final int abs__activity_chooser_view = 2130903048;
		public static final int abs__activity_chooser_view_list_item = 2130903049;
		public static final int abs__list_menu_item_checkbox = 2130903050;
		public static final int abs__list_menu_item_icon = 2130903051;
		public static final int abs__list_menu_item_radio = 2130903052;
		public static final int abs__popup_menu_item_layout = 2130903053;
		public static final int abs__screen_action_bar = 2130903054;
		public static final int abs__screen_action_bar_overlay = 2130903055;
		public static final int abs__screen_simple = 2130903056;
		public static final int abs__screen_simple_overlay_action_mode = 2130903057;
		public static final int abs__search_dropdown_item_icons_2line = 2130903058;
		public static final int abs__search_view = 2130903059;
		public static final int abs__simple_dropdown_hint = 2130903060;
		public static final int active_chat_option_dialog = 2130903061;
		public static final int add_account = 2130903062;
		public static final int add_contact = 2130903063;
		public static final int address_books = 2130903064;
		public static final int address_books_list_entries = 2130903065;
		public static final int base_list_view = 2130903066;
		public static final int bulk_message_confirmation_dialog = 2130903067;
		public static final int call_view = 2130903068;
		public static final int chat_option_dialog = 2130903069;
		public static final int chat_view = 2130903070;
		public static final int checkbox = 2130903071;
		public static final int contact_list = 2130903072;
		public static final int contact_list_footer = 2130903073;
		public static final int contact_picker = 2130903074;
		public static final int contact_search_list_item = 2130903075;
		public static final int country_code = 2130903076;
		public static final int country_code_list_item = 2130903077;
		public static final int cropimage = 2130903078;
		public static final int custom_menu = 2130903079;
		public static final int custom_menu_item = 2130903080;
		public static final int divider = 2130903081;
		public static final int edit_profile = 2130903082;
		public static final int emoticon_grid = 2130903083;
		public static final int emoticons_item = 2130903084;
		public static final int emoticons_popup = 2130903085;
		public static final int expression_popup = 2130903086;
		public static final int facebook_setup = 2130903087;
		public static final int file_browser = 2130903088;
		public static final int file_browser_grid_item = 2130903089;
		public static final int file_transfer_confirmation_dialog = 2130903090;
		public static final int footer = 2130903091;
		public static final int fullscreen_image = 2130903092;
		public static final int logs = 2130903093;
		public static final int main = 2130903094;
		public static final int mangga_setup = 2130903095;
		public static final int more_options_popup = 2130903096;
		public static final int new_chat_dialog = 2130903097;
		public static final int notification_dialog = 2130903098;
		public static final int notification_item = 2130903099;
		public static final int open_passphrase_lock = 2130903100;
		public static final int open_picture_lock = 2130903101;
		public static final int password_confirmation = 2130903102;
		public static final int phonebook_option_dialog = 2130903103;
		public static final int purchase_subscription = 2130903104;
		public static final int received_call_history_item = 2130903105;
		public static final int received_chat_item = 2130903106;
		public static final int received_file_item = 2130903107;
		public static final int received_picture_item = 2130903108;
		public static final int received_sticker_item = 2130903109;
		public static final int recent_chats = 2130903110;
		public static final int recent_chats_group_entries = 2130903111;
		public static final int recent_chats_list_entries = 2130903112;
		public static final int reset = 2130903113;
		public static final int roster = 2130903114;
		public static final int roster_list_entries = 2130903115;
		public static final int roster_option_dialog = 2130903116;
		public static final int screen_lock_disabled = 2130903117;
		public static final int select_passphrase_lock = 2130903118;
		public static final int select_picture_lock = 2130903119;
		public static final int sent_call_history_item = 2130903120;
		public static final int sent_chat_item = 2130903121;
		public static final int sent_file_item = 2130903122;
		public static final int sent_picture_item = 2130903123;
		public static final int sent_sticker_item = 2130903124;
		public static final int sherlock_spinner_dropdown_item = 2130903125;
		public static final int sherlock_spinner_item = 2130903126;
		public static final int status_spinner_item = 2130903127;
		public static final int sticker_grid = 2130903128;
		public static final int sticker_popup = 2130903129;
		/**
		 * tab_a, tab_b and tab_c hold 2130903130, 2130903131 and 2130903132.
		 */
		public static final int tab_a = 2130903130;
		public static final int tab_b = 2130903131;
		public static final int tab_c = 2130903132;
		public static final int tab_indicator = 2130903133;
		public static final int tabbed_test = 2130903134;
		public static final int test2 = 2130903135;
		/**
		 * MenuIds.update_contact is 2131689478; this layout identifier is 2130903136.
		 */
		public static final int update_contact = 2130903136;
		public static final int welcome = 2130903137;
	}
	
	/**
	 * Seven fields, from 2131689472 to 2131689478, in name order. These are the highest values in
	 * AppResources: update_contact sits 15794169 below Integer.MAX_VALUE (2147483647 −
	 * 2131689478), so adding a larger offset to it would wrap to a negative int.
	 */
	public static final class MenuIds {
		public static final int active_chat_menu = 2131689472;
		public static final int chat_view_menu = 2131689473;
		public static final int file_browser_menu = 2131689474;
		/**
		 * Three groups have an invite_phonebook field: this menu one is 2131689475, DrawableIds
		 * has 2130837736 and StringIds has 2131558592.
		 */
		public static final int invite_phonebook = 2131689475;
		public static final int log_menu = 2131689476;
		public static final int roster_menu = 2131689477;
		public static final int update_contact = 2131689478;
	}
	
	/**
	 * 1063 fields, from 2131558400 to 2131559462, following character-code order of the names.
	 * That is why NotSupportFileFromOtherApps, listed last, holds the lowest value: a capital N
	 * sorts before every lowercase name.
	 */
	public static final class StringIds {
		/**
		 * Listed first but only the second-lowest value, 2131558401, one above
		 * NotSupportFileFromOtherApps at the foot of the group.
		 */
		public static final int abs__action_bar_home_description = 2131558401;
		public static final int abs__action_bar_up_description = 2131558402;
		public static final int abs__action_menu_overflow_description = 2131558403;
		public static final int abs__action_mode_done = 2131558404;
		public static final int abs__activity_chooser_view_see_all = 2131558405;
		public static final int abs__activitychooserview_choose_application = 2131558406;
		public static final int abs__searchview_description_clear = 2131558407;
		public static final int abs__searchview_description_query = 2131558408;
		public static final int abs__searchview_description_search = 2131558409;
		public static final int abs__searchview_description_submit = 2131558410;
		public static final int abs__searchview_description_voice = 2131558411;
		public static final int abs__shareactionprovider_share_with = 2131558412;
		public static final int abs__shareactionprovider_share_with_application = 2131558413;
		public static final int add = 2131558414;
		public static final int addContact_accountType = 2131558415;
		public static final int addContact_accountType_custom = 2131558416;
		public static final int addContact_groups = 2131558417;
		public static final int add_facebook = 2131558418;
		public static final int anonymous = 2131558419;
		public static final int app_name = 2131558420;
		public static final int application_name = 2131558421;
		public static final int audio = 2131558422;
		public static final int block = 2131558423;
		public static final int blocked = 2131558424;
		public static final int burn_error = 2131558425;
		public static final int button_add = 2131558426;
		public static final int button_browse = 2131558427;
		public static final int button_browseForAvatarCommand = 2131558428;
		public static final int button_buyPlan = 2131558429;
		public static final int button_callSupport = 2131558430;
		public static final int button_cancel = 2131558431;
		public static final int button_change = 2131558432;
		public static final int button_chatSupport = 2131558433;
		public static final int button_checkForUpdate = 2131558434;
		public static final int button_chooseFromPresetAvatars = 2131558435;
		public static final int button_customStatuses = 2131558436;
		public static final int button_dataUsage = 2131558437;
		public static final int button_discard = 2131558438;
		public static final int button_edit = 2131558439;
		public static final int button_finish = 2131558440;
		public static final int button_freeTrial = 2131558441;
		public static final int button_ignore = 2131558442;
		public static final int button_intellectualProperty = 2131558443;
		public static final int button_later = 2131558444;
		public static final int button_login = 2131558445;
		public static final int button_monthlySub = 2131558446;
		public static final int button_no = 2131558447;
		public static final int button_ok = 2131558448;
		public static final int button_oneDaySub = 2131558449;
		public static final int button_onlineHelp = 2131558450;
		public static final int button_phoneBookSuggestion = 2131558451;
		public static final int button_privacyPolicy = 2131558452;
		public static final int button_renew = 2131558453;
		public static final int button_renewPlan = 2131558454;
		public static final int button_reset = 2131558455;
		public static final int button_resetAccount = 2131558456;
		public static final int button_resetPassword = 2131558457;
		public static final int button_retry = 2131558458;
		public static final int button_save = 2131558459;
		public static final int button_scanPhoneBook = 2131558460;
		public static final int button_sendSMS = 2131558461;
		public static final int button_setup = 2131558462;
		public static final int button_sevenDaySub = 2131558463;
		public static final int button_start = 2131558464;
		public static final int button_tAndCs = 2131558465;
		public static final int button_tos = 2131558466;
		public static final int button_update = 2131558467;
		public static final int button_url = 2131558468;
		public static final int button_useData = 2131558469;
		public static final int button_viewLogs = 2131558470;
		public static final int button_yes = 2131558471;
		public static final int call = 2131558472;
		public static final int call_contact_not_support_otr = 2131558473;
		public static final int call_dropped = 2131558474;
		public static final int call_initiating = 2131558475;
		public static final int call_no_answer = 2131558476;
		public static final int call_rejected = 2131558477;
		public static final int calling = 2131558478;
		public static final int calling_notification = 2131558479;
		public static final int camera = 2131558480;
		public static final int cancel_call = 2131558481;
		public static final int cancel_registration_warning = 2131558482;
		public static final int change_picture = 2131558483;
		public static final int chat = 2131558484;
		public static final int check_network_link = 2131558485;
		public static final int choose_ringtone = 2131558486;
		public static final int choose_ringtone_summary = 2131558487;
		public static final int choose_screen_lock = 2131558488;
		public static final int clear = 2131558489;
		public static final int confirming = 2131558490;
		public static final int const_yes = 2131558491;
		public static final int contact_is_offline = 2131558492;
		public static final int content_passphrase_lock_tutorial = 2131558493;
		public static final int content_picture_lock_tutorial = 2131558494;
		public static final int country_code_format = 2131558495;
		public static final int country_code_title = 2131558496;
		/**
		 * debug (2131558497), info (2131558590), warn (2131559460) and trace (2131559441) lie far
		 * apart because their names sort far apart. A table indexed by level would have to name
		 * each field.
		 */
		public static final int debug = 2131558497;
		public static final int delete = 2131558498;
		public static final int details_label = 2131558499;
		public static final int dont_show_again = 2131558500;
		public static final int download_failed = 2131558501;
		public static final int edit_mangga_profile_label = 2131558502;
		public static final int email_conversation_confirmation = 2131558503;
		public static final int email_conversation_loading = 2131558504;
		public static final int email_conversation_media_attached = 2131558505;
		public static final int email_conversation_media_not_attached = 2131558506;
		public static final int email_conversation_subject = 2131558507;
		public static final int email_hint = 2131558508;
		public static final int encryption_Key = 2131558509;
		public static final int end_chat = 2131558510;
		public static final int error = 2131558511;
		public static final int error_authentication = 2131558512;
		public static final int error_contactSupport = 2131558513;
		public static final int error_couldntGetBytesForImage = 2131558514;
		public static final int error_domainNotRequiredInUsername = 2131558515;
		public static final int error_emailNotSent = 2131558516;
		public static final int error_email_subscriptionTimedOut = 2131558517;
		public static final int error_emptyPassword = 2131558518;
		public static final int error_emptyServer = 2131558519;
		public static final int error_emptyUsername = 2131558520;
		public static final int error_facebookAuthenticationError = 2131558521;
		public static final int error_facebookMultipleLoginFail = 2131558522;
		public static final int error_facebookUsernameUnknown = 2131558523;
		public static final int error_failedToSaveConfig = 2131558524;
		public static final int error_fileTransferError = 2131558525;
		public static final int error_fileTransferInProgress = 2131558526;
		public static final int error_imageTooLarge = 2131558527;
		public static final int error_imageTooSmall = 2131558528;
		public static final int error_invalidCharactersInUsername = 2131558529;
		public static final int error_invalidPort = 2131558530;
		public static final int error_loadingFile = 2131558531;
		public static final int error_loadingLicense = 2131558532;
		public static final int error_loggedOut = 2131558533;
		public static final int error_noFileTransferInProgress = 2131558534;
		public static final int error_noGroupsSetForContact = 2131558535;
		public static final int error_notRequiredFileExtension = 2131558536;
		public static final int error_onApplicationResume = 2131558537;
		public static final int error_resourcePriorityInvalid = 2131558538;
		public static final int error_savingAccount = 2131558539;
		public static final int error_serverConnection = 2131558540;
		public static final int error_serverReconnection = 2131558541;
		public static final int error_smsSecuritySettingNotEnabled = 2131558542;
		/**
		 * error_streamError is 2131558543, and its 25 suffixed variants take 2131558544 to
		 * 2131558568 in text order of the suffix. Any mapping from a condition to one of them must
		 * name the field, not add an offset.
		 */
		public static final int error_streamError = 2131558543;
		public static final int error_streamError_bad_format = 2131558544;
		public static final int error_streamError_bad_namespace_prefix = 2131558545;
		public static final int error_streamError_conflict = 2131558546;
		public static final int error_streamError_connection_timeout = 2131558547;
		public static final int error_streamError_host_gone = 2131558548;
		public static final int error_streamError_host_unknown = 2131558549;
		public static final int error_streamError_improper_addressing = 2131558550;
		public static final int error_streamError_internal_server_error = 2131558551;
		public static final int error_streamError_invalid_from = 2131558552;
		public static final int error_streamError_invalid_id = 2131558553;
		public static final int error_streamError_invalid_namespace = 2131558554;
		public static final int error_streamError_invalid_xml = 2131558555;
		public static final int error_streamError_not_authorized = 2131558556;
		public static final int error_streamError_policy_violation = 2131558557;
		public static final int error_streamError_remote_connection_failed = 2131558558;
		public static final int error_streamError_resource_constraint = 2131558559;
		public static final int error_streamError_restricted_xml = 2131558560;
		public static final int error_streamError_see_other_host = 2131558561;
		public static final int error_streamError_system_shutdown = 2131558562;
		public static final int error_streamError_undefined_condition = 2131558563;
		public static final int error_streamError_unknown = 2131558564;
		public static final int error_streamError_unsupported_encoding = 2131558565;
		public static final int error_streamError_unsupported_stanza_type = 2131558566;
		public static final int error_streamError_unsupported_version = 2131558567;
		public static final int error_streamError_xml_not_well_formed = 2131558568;
		public static final int error_theErrorWas = 2131558569;
		public static final int error_unexpectedError = 2131558570;
		public static final int error_unknownRoutePreferences = 2131558571;
		public static final int facebook = 2131558572;
		public static final int facebook_login_expire = 2131558573;
		public static final int facebook_page = 2131558574;
		public static final int feature_not_supported = 2131558575;
		public static final int file = 2131558576;
		public static final int folder_downloads = 2131558577;
		public static final int folder_pictures = 2131558578;
		public static final int forward = 2131558579;
		public static final int frequently_asked_questions = 2131558580;
		public static final int gallery = 2131558581;
		public static final int googleplus = 2131558582;
		public static final int hello_world = 2131558583;
		public static final int here = 2131558584;
		public static final int if_sms_arrives = 2131558585;
		public static final int image = 2131558586;
		public static final int image_body = 2131558587;
		public static final int incoming_call = 2131558588;
		public static final int incoming_call_notification = 2131558589;
		public static final int info = 2131558590;
		public static final int invite_facebook = 2131558591;
		public static final int invite_phonebook = 2131558592;
		public static final int is_enter_send = 2131558593;
		public static final int is_logging_enable = 2131558594;
		public static final int label_about_copyright = 2131558595;
		public static final int label_about_icons = 2131558596;
		public static final int label_accountName = 2131558597;
		public static final int label_account_alerts = 2131558598;
		public static final int label_account_not_authorized_content = 2131558599;
		public static final int label_account_not_authorized_title = 2131558600;
		public static final int label_active = 2131558601;
		public static final int label_addContact_thatPhoneNumber = 2131558602;
		public static final int label_addToNewGroup = 2131558603;
		public static final int label_alert_email = 2131558604;
		public static final int label_alias = 2131558605;
		public static final int label_allContactsGroup = 2131558606;
		public static final int label_allcontacts = 2131558607;
		public static final int label_authorisationRequestSent = 2131558608;
		public static final int label_awayDueToIdleEnabled = 2131558609;
		public static final int label_burnMessages = 2131558610;
		public static final int label_call = 2131558611;
		public static final int label_cant_connect_content = 2131558612;
		public static final int label_cant_connect_title = 2131558613;
		public static final int label_certificate_not_trusted_content = 2131558614;
		public static final int label_certificate_not_trusted_title = 2131558615;
		public static final int label_choose_image = 2131558616;
		public static final int label_choose_picture = 2131558617;
		public static final int label_click_here_to_download = 2131558618;
		public static final int label_click_to_open_chat = 2131558619;
		public static final int label_confirm_passphrase_lock = 2131558620;
		public static final int label_confirm_password = 2131558621;
		public static final int label_confirm_picture_lock = 2131558622;
		public static final int label_connected = 2131558623;
		public static final int label_connecting = 2131558624;
		public static final int label_conversationsGroup = 2131558625;
		public static final int label_currencySymbol = 2131558626;
		public static final int label_dataIn = 2131558627;
		public static final int label_dataOut = 2131558628;
		/**
		 * The long day names run fri, mon, sat, sun, thu, tue, wed across 2131558629 to
		 * 2131558635, in alphabetical order. For example, label_day_long_sun is 2131558632, so a
		 * weekday table cannot start at one field and count upward.
		 */
		public static final int label_day_long_fri = 2131558629;
		public static final int label_day_long_mon = 2131558630;
		public static final int label_day_long_sat = 2131558631;
		public static final int label_day_long_sun = 2131558632;
		public static final int label_day_long_thu = 2131558633;
		public static final int label_day_long_tue = 2131558634;
		public static final int label_day_long_wed = 2131558635;
		/**
		 * The short day names use the same alphabetical order from 2131558636. Each is exactly
		 * seven above its long form: label_day_short_fri 2131558636 against label_day_long_fri
		 * 2131558629.
		 */
		public static final int label_day_short_fri = 2131558636;
		public static final int label_day_short_mon = 2131558637;
		public static final int label_day_short_sat = 2131558638;
		public static final int label_day_short_sun = 2131558639;
		public static final int label_day_short_thu = 2131558640;
		public static final int label_day_short_tue = 2131558641;
		public static final int label_day_short_wed = 2131558642;
		public static final int label_disconnected = 2131558643;
		public static final int label_disconnected_notification_title = 2131558644;
		public static final int label_displayGroups = 2131558645;
		public static final int label_displayOffline = 2131558646;
		public static final int label_displayTimestamps = 2131558647;
		public static final int label_download = 2131558648;
		public static final int label_duplicated_account_content = 2131558649;
		public static final int label_duplicated_account_title = 2131558650;
		public static final int label_edit_account_detail = 2131558651;
		public static final int label_email_address = 2131558652;
		public static final int label_email_attachments = 2131558653;
		public static final int label_email_bcc = 2131558654;
		public static final int label_email_cc = 2131558655;
		public static final int label_email_dateReceived = 2131558656;
		public static final int label_email_from = 2131558657;
		public static final int label_email_noSubject = 2131558658;
		public static final int label_email_serverUnavailable = 2131558659;
		public static final int label_email_subject = 2131558660;
		public static final int label_email_to = 2131558661;
		public static final int label_emoticon = 2131558662;
		public static final int label_enableDiagnostics = 2131558663;
		public static final int label_enabled = 2131558664;
		public static final int label_encryptionTimeout = 2131558665;
		public static final int label_enterCode = 2131558666;
		public static final int label_enterContactName = 2131558667;
		public static final int label_enterPhoneNumber = 2131558668;
		public static final int label_error_confirm_lock = 2131558669;
		public static final int label_error_passphrase_lock = 2131558670;
		public static final int label_error_picture_lock = 2131558671;
		public static final int label_facebook = 2131558672;
		public static final int label_facebookUsername = 2131558673;
		public static final int label_facebook_account_not_authorized_content = 2131558674;
		public static final int label_filename_and_size = 2131558675;
		public static final int label_friendsGroup = 2131558676;
		public static final int label_hour = 2131558677;
		public static final int label_idr = 2131558678;
		public static final int label_image = 2131558679;
		public static final int label_image_loading = 2131558680;
		public static final int label_infoPhoneNumberID = 2131558681;
		public static final int label_input_lock_done = 2131558682;
		public static final int label_input_picture_lock = 2131558683;
		public static final int label_invalidContacts = 2131558684;
		public static final int label_invalid_country_code = 2131558685;
		public static final int label_invite = 2131558686;
		public static final int label_isTyping = 2131558687;
		public static final int label_is_connected = 2131558688;
		public static final int label_is_connecting = 2131558689;
		public static final int label_is_disconnected = 2131558690;
		public static final int label_knownContacts = 2131558691;
		public static final int label_last_seen = 2131558692;
		public static final int label_last_seen_now = 2131558693;
		public static final int label_last_seen_today = 2131558694;
		public static final int label_last_seen_unknown = 2131558695;
		public static final int label_link_copied = 2131558696;
		public static final int label_loading_phonebook = 2131558697;
		public static final int label_mangga = 2131558698;
		public static final int label_manggaUsers = 2131558699;
		public static final int label_message_copied = 2131558700;
		public static final int label_message_is_burnt = 2131558701;
		public static final int label_migrating = 2131558702;
		/**
		 * The long month names are alphabetical too: apr at 2131558703, aug, dec, feb, then jan at
		 * 2131558707, and so on to sep at 2131558714. Month order has to come from naming the
		 * fields.
		 */
		public static final int label_month_long_apr = 2131558703;
		public static final int label_month_long_aug = 2131558704;
		public static final int label_month_long_dec = 2131558705;
		public static final int label_month_long_feb = 2131558706;
		public static final int label_month_long_jan = 2131558707;
		public static final int label_month_long_jul = 2131558708;
		public static final int label_month_long_jun = 2131558709;
		public static final int label_month_long_mar = 2131558710;
		public static final int label_month_long_may = 2131558711;
		public static final int label_month_long_nov = 2131558712;
		public static final int label_month_long_oct = 2131558713;
		public static final int label_month_long_sep = 2131558714;
		/**
		 * The short month fields take 2131558715 to 2131558726. Each is twelve above its long
		 * form: label_month_short_jan 2131558719 against label_month_long_jan 2131558707.
		 */
		public static final int label_month_short_apr = 2131558715;
		public static final int label_month_short_aug = 2131558716;
		public static final int label_month_short_dec = 2131558717;
		public static final int label_month_short_feb = 2131558718;
		public static final int label_month_short_jan = 2131558719;
		public static final int label_month_short_jul = 2131558720;
		public static final int label_month_short_jun = 2131558721;
		public static final int label_month_short_mar = 2131558722;
		public static final int label_month_short_may = 2131558723;
		public static final int label_month_short_nov = 2131558724;
		public static final int label_month_short_oct = 2131558725;
		public static final int label_month_short_sep = 2131558726;
		public static final int label_n_other_number = 2131558727;
		public static final int label_name = 2131558728;
		public static final int label_new_chat = 2131558729;
		public static final int label_new_chat_detail = 2131558730;
		public static final int label_new_chat_multiple_user = 2131558731;
		public static final int label_new_chat_single_user = 2131558732;
		public static final int label_new_version_available_content = 2131558733;
		public static final int label_new_version_available_title = 2131558734;
		public static final int label_nicknameRequired = 2131558735;
		public static final int label_noGroup = 2131558736;
		public static final int label_noKeyboardPrompt = 2131558737;
		public static final int label_nonManggaUsers = 2131558738;
		public static final int label_notAuthorised = 2131558739;
		public static final int label_not_authorized = 2131558740;
		public static final int label_official_account = 2131558741;
		public static final int label_online = 2131558742;
		public static final int label_open_gallery = 2131558743;
		public static final int label_open_picture_lock = 2131558744;
		public static final int label_optionalCaseId = 2131558745;
		public static final int label_options_account = 2131558746;
		public static final int label_options_accountName = 2131558747;
		public static final int label_options_accountOther = 2131558748;
		public static final int label_options_accountType = 2131558749;
		public static final int label_options_accounts = 2131558750;
		public static final int label_options_advanced = 2131558751;
		public static final int label_options_chats = 2131558752;
		public static final int label_options_connection = 2131558753;
		public static final int label_options_connectionTransportType = 2131558754;
		public static final int label_options_contactsList = 2131558755;
		public static final int label_options_enableEmail = 2131558756;
		public static final int label_options_enterPassword = 2131558757;
		public static final int label_options_language = 2131558758;
		public static final int label_options_profile = 2131558759;
		public static final int label_options_resourcePriority = 2131558760;
		public static final int label_options_sendIsTyping = 2131558761;
		public static final int label_options_status = 2131558762;
		public static final int label_options_useCompression = 2131558763;
		public static final int label_or = 2131558764;
		public static final int label_passphrase_lock_confirmed = 2131558765;
		public static final int label_passphrase_lock_less = 2131558766;
		public static final int label_passphrase_lock_more = 2131558767;
		public static final int label_passphrase_lock_ok = 2131558768;
		public static final int label_password = 2131558769;
		public static final int label_pendingGroup = 2131558770;
		public static final int label_phone = 2131558771;
		public static final int label_phoneNumber = 2131558772;
		public static final int label_phone_number = 2131558773;
		public static final int label_phonebook = 2131558774;
		public static final int label_picture_lock = 2131558775;
		public static final int label_picture_lock_less = 2131558776;
		public static final int label_picture_lock_max = 2131558777;
		public static final int label_port = 2131558778;
		public static final int label_poweredBy = 2131558779;
		public static final int label_privacyPolicy = 2131558780;
		public static final int label_profile_avatar = 2131558781;
		public static final int label_profile_main = 2131558782;
		public static final int label_profile_name = 2131558783;
		public static final int label_profile_nick = 2131558784;
		public static final int label_profile_status = 2131558785;
		public static final int label_received = 2131558786;
		public static final int label_regionOrCountry = 2131558787;
		public static final int label_register = 2131558788;
		public static final int label_register_now = 2131558789;
		public static final int label_registration = 2131558790;
		public static final int label_replyShortcut = 2131558791;
		public static final int label_reset_image = 2131558792;
		public static final int label_reset_picture = 2131558793;
		public static final int label_reset_picture_lock = 2131558794;
		public static final int label_screen_lock_disabled = 2131558795;
		public static final int label_screen_security = 2131558796;
		public static final int label_search = 2131558797;
		public static final int label_search_chat = 2131558798;
		public static final int label_search_contact = 2131558799;
		public static final int label_security = 2131558800;
		public static final int label_select_audio = 2131558801;
		public static final int label_select_camera = 2131558802;
		public static final int label_select_country = 2131558803;
		public static final int label_select_file = 2131558804;
		public static final int label_select_picture = 2131558805;
		public static final int label_select_unlock_point = 2131558806;
		public static final int label_select_video = 2131558807;
		public static final int label_sendIsTyping = 2131558808;
		public static final int label_sendShortcut = 2131558809;
		public static final int label_send_conversation = 2131558810;
		public static final int label_send_via = 2131558811;
		public static final int label_sending_message_failed = 2131558812;
		public static final int label_sent = 2131558813;
		public static final int label_sent_by = 2131558814;
		public static final int label_server = 2131558815;
		public static final int label_set_picture_lock = 2131558816;
		public static final int label_share_with_multiple = 2131558817;
		public static final int label_share_with_single = 2131558818;
		public static final int label_showContactGroups = 2131558819;
		public static final int label_showMessageTimestamps = 2131558820;
		public static final int label_showOfflineContacts = 2131558821;
		public static final int label_sms_notice = 2131558822;
		public static final int label_sms_verification_countdown_start = 2131558823;
		public static final int label_solve_not_authorized = 2131558824;
		public static final int label_startTyping = 2131558825;
		public static final int label_status_availability = 2131558826;
		public static final int label_status_message = 2131558827;
		public static final int label_sticker = 2131558828;
		public static final int label_subscription = 2131558829;
		public static final int label_subscription_account_unavailable = 2131558830;
		public static final int label_subscription_activeUntil = 2131558831;
		public static final int label_subscription_changePackage = 2131558832;
		public static final int label_subscription_expired = 2131558833;
		public static final int label_subscription_expires = 2131558834;
		public static final int label_subscription_expires_at = 2131558835;
		public static final int label_subscription_expires_in = 2131558836;
		public static final int label_subscription_failed_subscription = 2131558837;
		public static final int label_subscription_n_days_package = 2131558838;
		public static final int label_subscription_packageOption = 2131558839;
		public static final int label_subscription_purchase = 2131558840;
		public static final int label_subscription_retrieving_subscription = 2131558841;
		public static final int label_subscription_retrieving_subscription_packages = 2131558842;
		public static final int label_subscription_unreg = 2131558843;
		public static final int label_support = 2131558844;
		public static final int label_switch_to_picture_lock = 2131558845;
		public static final int label_tos = 2131558846;
		public static final int label_try_send_message = 2131558847;
		public static final int label_unknownContacts = 2131558848;
		public static final int label_unlock_try_again = 2131558849;
		public static final int label_upload = 2131558850;
		public static final int label_useBosh = 2131558851;
		public static final int label_useSsl = 2131558852;
		public static final int label_username = 2131558853;
		public static final int label_vat = 2131558854;
		public static final int label_version_not_supported_content = 2131558855;
		public static final int label_version_not_supported_title = 2131558856;
		public static final int label_waitingForAuthorisation = 2131558857;
		public static final int label_waiting_for_activation_code = 2131558858;
		public static final int label_x_after_standby = 2131558859;
		public static final int label_x_new_conversation = 2131558860;
		public static final int label_xmpp = 2131558861;
		public static final int label_yourReply = 2131558862;
		/**
		 * A string identifier, 2131558863. It is a separate constant from ViewIds.lblInputPhone
		 * (2131427404) and ViewIds.inputPhoneAddContact (2131427403), whatever their shared words.
		 */
		public static final int lblInputPhoneAddContact = 2131558863;
		public static final int lbl_input_passphrase_lock = 2131558864;
		public static final int lbl_open_passphrase_lock = 2131558865;
		public static final int lbl_passphrase_lock_no_match = 2131558866;
		public static final int link_facebook = 2131558867;
		public static final int link_faq = 2131558868;
		public static final int link_googleplus = 2131558869;
		public static final int link_ip = 2131558870;
		public static final int link_privacy = 2131558871;
		public static final int link_register = 2131558872;
		public static final int link_tos = 2131558873;
		public static final int link_twitter = 2131558874;
		public static final int location = 2131558875;
		/**
		 * The log_info_ fields take 2131558876 to 2131558891, and the log_warn_ fields follow from
		 * 2131558892 to 2131558923. Each prefix forms one contiguous run.
		 */
		public static final int log_info_availability = 2131558876;
		public static final int log_info_bbSimDetected = 2131558877;
		public static final int log_info_connectingWithBibs = 2131558878;
		public static final int log_info_connectingWithMDS = 2131558879;
		public static final int log_info_connectingWithWifi = 2131558880;
		public static final int log_info_defaultAccount = 2131558881;
		public static final int log_info_diagnostics = 2131558882;
		public static final int log_info_diagnosticsStarted = 2131558883;
		public static final int log_info_diagnosticsStopped = 2131558884;
		public static final int log_info_emailSubscribeSuccess = 2131558885;
		public static final int log_info_foundBibsUid = 2131558886;
		public static final int log_info_noBibs = 2131558887;
		public static final int log_info_reconnecting = 2131558888;
		public static final int log_info_status = 2131558889;
		public static final int log_info_title = 2131558890;
		public static final int log_info_xmppStreamEstablished = 2131558891;
		public static final int log_warn_avatarForContact = 2131558892;
		public static final int log_warn_email_authenticationFailure = 2131558893;
		public static final int log_warn_email_composeFailure = 2131558894;
		public static final int log_warn_email_publishFailure = 2131558895;
		public static final int log_warn_email_sendFailure = 2131558896;
		public static final int log_warn_email_subscriptionFailure = 2131558897;
		public static final int log_warn_email_updateFailure = 2131558898;
		public static final int log_warn_exceedsMaximumSize = 2131558899;
		public static final int log_warn_failedToDeserialiseAvatar = 2131558900;
		public static final int log_warn_loadingDefaultAvatar = 2131558901;
		public static final int log_warn_loadingEmailReadMessageIcon = 2131558902;
		public static final int log_warn_loadingEmailUnreadMessageIcon = 2131558903;
		public static final int log_warn_loadingFromSubAlertIcon = 2131558904;
		public static final int log_warn_loadingStatusIconAvailable = 2131558905;
		public static final int log_warn_loadingStatusIconAway = 2131558906;
		public static final int log_warn_loadingStatusIconBusy = 2131558907;
		public static final int log_warn_loadingStatusIconOffline = 2131558908;
		public static final int log_warn_loadingUnreadMessageIcon = 2131558909;
		public static final int log_warn_noCellCoverageGeneralConnect = 2131558910;
		public static final int log_warn_noDataInFile = 2131558911;
		public static final int log_warn_noNetworkDetectedTCPConnect = 2131558912;
		public static final int log_warn_notDeletedChatHistory = 2131558913;
		public static final int log_warn_notExceedMinimumSize = 2131558914;
		public static final int log_warn_notSavedChatHistory = 2131558915;
		public static final int log_warn_notStoreAvatar = 2131558916;
		public static final int log_warn_notStoreAvatarFromServer = 2131558917;
		public static final int log_warn_pixels = 2131558918;
		public static final int log_warn_unableToCreateAvatarForContact = 2131558919;
		public static final int log_warn_unknownConnectionType = 2131558920;
		public static final int log_warn_unknownRouteActionInChatSubCon = 2131558921;
		public static final int log_warn_usingDefaultImage = 2131558922;
		public static final int log_warn_viewWasntAvailableForJid = 2131558923;
		public static final int mangga = 2131558924;
		public static final int mangga_profile_label = 2131558925;
		public static final int mark_read = 2131558926;
		public static final int mark_read_all = 2131558927;
		public static final int mark_read_all_message = 2131558928;
		public static final int mark_read_message = 2131558929;
		public static final int menu_about = 2131558930;
		public static final int menu_acceptPending = 2131558931;
		public static final int menu_accountAlerts = 2131558932;
		public static final int menu_add = 2131558933;
		public static final int menu_addAccount = 2131558934;
		public static final int menu_addContact = 2131558935;
		public static final int menu_addContact_addNew = 2131558936;
		public static final int menu_addContact_suggest = 2131558937;
		public static final int menu_addContact_update = 2131558938;
		public static final int menu_addGroup = 2131558939;
		public static final int menu_addSmiley = 2131558940;
		public static final int menu_agree = 2131558941;
		public static final int menu_alerts_openContactsList = 2131558942;
		public static final int menu_alerts_openEmailInbox = 2131558943;
		public static final int menu_alerts_openUserLog = 2131558944;
		public static final int menu_back = 2131558945;
		public static final int menu_backToMenu = 2131558946;
		public static final int menu_beginDownload = 2131558947;
		public static final int menu_browsePhotos = 2131558948;
		public static final int menu_cancel = 2131558949;
		public static final int menu_cancelSubscription = 2131558950;
		public static final int menu_change = 2131558951;
		public static final int menu_chat = 2131558952;
		public static final int menu_chatView_showPreviousChat = 2131558953;
		public static final int menu_checkForUpdate = 2131558954;
		public static final int menu_chooseFromPresetAvatars = 2131558955;
		public static final int menu_clearLogs = 2131558956;
		public static final int menu_close = 2131558957;
		public static final int menu_configure = 2131558958;
		public static final int menu_contacts_addContact = 2131558959;
		public static final int menu_contacts_findFriends = 2131558960;
		public static final int menu_contacts_removeContact = 2131558961;
		public static final int menu_contacts_requestAuthorisation = 2131558962;
		public static final int menu_contacts_setStatus = 2131558963;
		public static final int menu_contacts_updateContact = 2131558964;
		public static final int menu_copy = 2131558965;
		public static final int menu_disableDiagnostics = 2131558966;
		public static final int menu_disableTracing = 2131558967;
		public static final int menu_disagree = 2131558968;
		public static final int menu_dismiss = 2131558969;
		public static final int menu_done = 2131558970;
		public static final int menu_edit = 2131558971;
		public static final int menu_editAccountNameProfile = 2131558972;
		public static final int menu_editAvatar = 2131558973;
		public static final int menu_editProfile = 2131558974;
		public static final int menu_editStatus = 2131558975;
		public static final int menu_email_addAttachment = 2131558976;
		public static final int menu_email_addBcc = 2131558977;
		public static final int menu_email_addCc = 2131558978;
		public static final int menu_email_addTo = 2131558979;
		public static final int menu_email_compose = 2131558980;
		public static final int menu_email_delete = 2131558981;
		public static final int menu_email_forward = 2131558982;
		public static final int menu_email_inbox = 2131558983;
		public static final int menu_email_login = 2131558984;
		public static final int menu_email_markRead = 2131558985;
		public static final int menu_email_markUnread = 2131558986;
		public static final int menu_email_next = 2131558987;
		public static final int menu_email_nextUnread = 2131558988;
		public static final int menu_email_open = 2131558989;
		public static final int menu_email_openAttachment = 2131558990;
		public static final int menu_email_previous = 2131558991;
		public static final int menu_email_removeField = 2131558992;
		public static final int menu_email_reply = 2131558993;
		public static final int menu_email_replyAll = 2131558994;
		public static final int menu_email_save = 2131558995;
		public static final int menu_email_saveDraft = 2131558996;
		public static final int menu_email_send = 2131558997;
		public static final int menu_enableDiagnostics = 2131558998;
		public static final int menu_enableTracing = 2131558999;
		public static final int menu_endChat = 2131559000;
		public static final int menu_enterCode = 2131559001;
		public static final int menu_executeSearch = 2131559002;
		public static final int menu_exit = 2131559003;
		public static final int menu_fileTransfer_acceptFile = 2131559004;
		public static final int menu_fileTransfer_sendFile = 2131559005;
		public static final int menu_finish = 2131559006;
		public static final int menu_forward = 2131559007;
		public static final int menu_globalOptions = 2131559008;
		public static final int menu_help = 2131559009;
		public static final int menu_hideSearch = 2131559010;
		public static final int menu_ignore = 2131559011;
		public static final int menu_invite = 2131559012;
		public static final int menu_launchBrowser = 2131559013;
		public static final int menu_locale_auto = 2131559014;
		public static final int menu_login = 2131559015;
		public static final int menu_logout = 2131559016;
		public static final int menu_logs = 2131559017;
		public static final int menu_manageAccounts = 2131559018;
		public static final int menu_next = 2131559019;
		public static final int menu_ok = 2131559020;
		public static final int menu_openFile = 2131559021;
		public static final int menu_options = 2131559022;
		public static final int menu_paste = 2131559023;
		public static final int menu_purchaseSubscription = 2131559024;
		public static final int menu_refresh_phonebook = 2131559025;
		public static final int menu_rejectPending = 2131559026;
		public static final int menu_remove = 2131559027;
		public static final int menu_removeAllAccounts = 2131559028;
		public static final int menu_renameGroup = 2131559029;
		public static final int menu_renameGroup_renameGroup = 2131559030;
		public static final int menu_renew = 2131559031;
		public static final int menu_reply = 2131559032;
		public static final int menu_reset = 2131559033;
		public static final int menu_resetAllAccounts = 2131559034;
		public static final int menu_retry = 2131559035;
		public static final int menu_save = 2131559036;
		public static final int menu_search = 2131559037;
		public static final int menu_select = 2131559038;
		public static final int menu_selectAll = 2131559039;
		public static final int menu_selectFolder = 2131559040;
		public static final int menu_selectImage = 2131559041;
		public static final int menu_send = 2131559042;
		public static final int menu_sendViaAstrachat = 2131559043;
		public static final int menu_setStatus = 2131559044;
		public static final int menu_setup_manualSignin = 2131559045;
		public static final int menu_setup_moreInfo = 2131559046;
		public static final int menu_skip = 2131559047;
		public static final int menu_status_addCustomStatus = 2131559048;
		public static final int menu_status_deleteCustomStatus = 2131559049;
		public static final int menu_status_editCustomStatus = 2131559050;
		public static final int menu_submit = 2131559051;
		public static final int menu_toggleGroup = 2131559052;
		public static final int menu_unselectAll = 2131559053;
		public static final int menu_viewChat = 2131559054;
		public static final int message_FailedToRetrieveMsisdn = 2131559055;
		public static final int message_accountExists = 2131559056;
		public static final int message_accountGenerating = 2131559057;
		public static final int message_account_not_authenticated = 2131559058;
		public static final int message_addManggaContact_alreadyContact = 2131559059;
		public static final int message_addManggaContact_errorSearch = 2131559060;
		public static final int message_addManggaContact_failed_add_phonebook = 2131559061;
		public static final int message_addManggaContact_notRegistered = 2131559062;
		public static final int message_addManggaContact_note = 2131559063;
		public static final int message_addManggaContact_setAlias = 2131559064;
		public static final int message_addManggaContact_success = 2131559065;
		public static final int message_addManggaContact_success_add_phonebook = 2131559066;
		public static final int message_addManggaContact_timeout = 2131559067;
		public static final int message_addManggaContact_unavailable = 2131559068;
		public static final int message_asyncOperatioFailed = 2131559069;
		public static final int message_asyncOperationCancelled = 2131559070;
		public static final int message_asyncOperationSuccess = 2131559071;
		public static final int message_authenticatingServer = 2131559072;
		public static final int message_auto_registration_failed = 2131559073;
		public static final int message_avatarSelectionFailed = 2131559074;
		public static final int message_avatarSelectionFailed_ioerror = 2131559075;
		public static final int message_avatarTooBig = 2131559076;
		public static final int message_awayDueToIdle = 2131559077;
		public static final int message_buyPlan = 2131559078;
		public static final int message_can_not_open_picture = 2131559079;
		public static final int message_can_not_share = 2131559080;
		public static final int message_changeInProfile = 2131559081;
		public static final int message_checkForExistingAccount = 2131559082;
		public static final int message_checkingFacebookUsername = 2131559083;
		public static final int message_checkingUserJidNodes = 2131559084;
		public static final int message_checkingUsername = 2131559085;
		public static final int message_chooseSubscriptionType = 2131559086;
		public static final int message_codeInvalid = 2131559087;
		public static final int message_composeHint = 2131559088;
		public static final int message_configuringAccount = 2131559089;
		public static final int message_confirmAdd = 2131559090;
		public static final int message_confirmAddContact = 2131559091;
		public static final int message_confirmApplicationExit = 2131559092;
		public static final int message_confirmDeleteContact = 2131559093;
		public static final int message_confirmDeleteCustomStatus = 2131559094;
		public static final int message_confirmDeleteEmail = 2131559095;
		public static final int message_confirmDownloadUpdate = 2131559096;
		public static final int message_confirmEmailChange = 2131559097;
		public static final int message_confirmEmailSaved = 2131559098;
		public static final int message_confirmLanguageChange = 2131559099;
		public static final int message_confirmResetAccount = 2131559100;
		public static final int message_confirmSaveChanges = 2131559101;
		public static final int message_confirmSubscriptionChoice = 2131559102;
		public static final int message_confirmUsernameChange = 2131559103;
		public static final int message_connectingServer = 2131559104;
		public static final int message_contactFound = 2131559105;
		public static final int message_contactLookupConfirmation = 2131559106;
		public static final int message_contactLookupFailed = 2131559107;
		public static final int message_contactLookupRunning = 2131559108;
		public static final int message_contactNotFound = 2131559109;
		public static final int message_contact_nicknameHint = 2131559110;
		public static final int message_continueTyping = 2131559111;
		public static final int message_copy_burning_message = 2131559112;
		public static final int message_copy_burnt_message = 2131559113;
		public static final int message_dataUsageWarning = 2131559114;
		public static final int message_disconnectedFromServer = 2131559115;
		public static final int message_doYouHaveAPassword = 2131559116;
		public static final int message_endChatWarn = 2131559117;
		public static final int message_ensureSimAndCellular = 2131559118;
		public static final int message_enterFacebookCreds = 2131559119;
		public static final int message_enterName = 2131559120;
		public static final int message_enterYesToContinue = 2131559121;
		public static final int message_error_authTokenEmpty = 2131559122;
		public static final int message_error_authTokenFailed = 2131559123;
		public static final int message_error_failedToGenerateTestRecord = 2131559124;
		public static final int message_error_failedToGetPackages = 2131559125;
		public static final int message_error_failedToParse = 2131559126;
		public static final int message_error_failedToValidateForm = 2131559127;
		public static final int message_error_invalidPackageData = 2131559128;
		public static final int message_error_msisdnRetrievalFailed = 2131559129;
		public static final int message_error_subscriptionServiceError = 2131559130;
		public static final int message_error_unexpectedResponse = 2131559131;
		public static final int message_evaluation_expired = 2131559132;
		public static final int message_facebookDescription = 2131559133;
		public static final int message_facebookLoginCancelled = 2131559134;
		public static final int message_facebookLoginFailed = 2131559135;
		public static final int message_facebookLoginSuccessful = 2131559136;
		public static final int message_facebooksetup_configureFacebook = 2131559137;
		public static final int message_fileTransferCancelled = 2131559138;
		public static final int message_fileTransferComplete = 2131559139;
		public static final int message_fileTransferRejected = 2131559140;
		public static final int message_fileTransferRequested = 2131559141;
		public static final int message_fileTransferSaved = 2131559142;
		public static final int message_fileTransferWaiting = 2131559143;
		public static final int message_fileTransfer_clickToStart = 2131559144;
		public static final int message_fileTransfer_download_cancel = 2131559145;
		public static final int message_fileTransfer_download_fail = 2131559146;
		public static final int message_fileTransfer_download_initialize = 2131559147;
		public static final int message_fileTransfer_download_noDirectory = 2131559148;
		public static final int message_fileTransfer_download_succeed = 2131559149;
		public static final int message_fileTransfer_downloaded = 2131559150;
		public static final int message_fileTransfer_receiving = 2131559151;
		public static final int message_fileTransfer_upload_cancel = 2131559152;
		public static final int message_fileTransfer_upload_fail = 2131559153;
		public static final int message_fileTransfer_upload_fileNotFound = 2131559154;
		public static final int message_fileTransfer_upload_initialize = 2131559155;
		public static final int message_fileTransfer_upload_succeed = 2131559156;
		public static final int message_fileTransfer_uploaded = 2131559157;
		public static final int message_filteringOutInvalidUsernames = 2131559158;
		public static final int message_gettingLatestPrices = 2131559159;
		public static final int message_gettingLatestPricesFail = 2131559160;
		public static final int message_gettingLatestPricesNoPlans = 2131559161;
		public static final int message_help_choices = 2131559162;
		public static final int message_help_runningVersion = 2131559163;
		public static final int message_insufficientMemoryToCreateMessageBody = 2131559164;
		public static final int message_intent_source_chooser = 2131559165;
		public static final int message_invalidDeviceContact = 2131559166;
		public static final int message_invitation_sent = 2131559167;
		public static final int message_invitation_sent_disconnected = 2131559168;
		public static final int message_invite_facebook = 2131559169;
		public static final int message_invite_phonebook = 2131559170;
		public static final int message_inviting = 2131559171;
		public static final int message_legal = 2131559172;
		public static final int message_loadingRepository = 2131559173;
		public static final int message_loginApprovalDisableInstructions = 2131559174;
		public static final int message_loginFailed = 2131559175;
		public static final int message_loginSuccess = 2131559176;
		public static final int message_manggaSuccess = 2131559177;
		public static final int message_mangga_invitation = 2131559178;
		public static final int message_mangga_invitation_from = 2131559179;
		public static final int message_mangga_invitation_name = 2131559180;
		public static final int message_mangga_invitation_name_from = 2131559181;
		public static final int message_matchingContacts = 2131559182;
		public static final int message_maximum_contacts = 2131559183;
		public static final int message_mayNotAddSelf = 2131559184;
		public static final int message_msisdnFailed = 2131559185;
		public static final int message_msisdnSmsSending = 2131559186;
		public static final int message_msisdnTestRecordCreating = 2131559187;
		public static final int message_msisdnTimeout = 2131559188;
		public static final int message_msisdnWarning = 2131559189;
		public static final int message_navigationHint = 2131559190;
		public static final int message_newChats = 2131559191;
		public static final int message_newEmail = 2131559192;
		public static final int message_nicknameHint = 2131559193;
		public static final int message_noDataPlan = 2131559194;
		public static final int message_noUpdateAvailable = 2131559195;
		public static final int message_no_contact = 2131559196;
		public static final int message_optionalCaseId = 2131559197;
		public static final int message_out_of_memory = 2131559198;
		public static final int message_packageHasExpired = 2131559199;
		public static final int message_packagePurchaseSendingSms = 2131559200;
		public static final int message_packageTestRecordCreating = 2131559201;
		public static final int message_packageWillExpire = 2131559202;
		public static final int message_packageWillExpireShortly = 2131559203;
		public static final int message_pageXofY = 2131559204;
		public static final int message_payAsYouGo = 2131559205;
		public static final int message_pendingOperation_finishingUp = 2131559206;
		public static final int message_pendingOperation_removingAllData = 2131559207;
		public static final int message_pendingOperation_removingEmailData = 2131559208;
		public static final int message_phoneNumberMustStartWith = 2131559209;
		public static final int message_phoneNumberNotSupported = 2131559210;
		public static final int message_phoneNumberTooShort = 2131559211;
		public static final int message_pleaseSelectPlan = 2131559212;
		public static final int message_pmHint = 2131559213;
		public static final int message_progress = 2131559214;
		public static final int message_reconnectingServer = 2131559215;
		public static final int message_referUnknownDeviceContact1 = 2131559216;
		public static final int message_referUnknownDeviceContact2 = 2131559217;
		public static final int message_referralSMSText1 = 2131559218;
		public static final int message_referralSMSText2 = 2131559219;
		public static final int message_referralSMSText3 = 2131559220;
		public static final int message_refresh_phonebook = 2131559221;
		public static final int message_registerOnline = 2131559222;
		public static final int message_registrationNotComplete = 2131559223;
		public static final int message_resettingAcounts = 2131559224;
		public static final int message_retrievingPhoneNumber = 2131559225;
		public static final int message_retrievingPhoneNumberCancelled = 2131559226;
		public static final int message_retrievingPhoneNumberFail = 2131559227;
		public static final int message_retrievingPhoneNumberSucess = 2131559228;
		public static final int message_scanningDeviceContacts = 2131559229;
		public static final int message_searching = 2131559230;
		public static final int message_send_invitation = 2131559231;
		public static final int message_send_verification_code_to = 2131559232;
		public static final int message_sent = 2131559233;
		public static final int message_signedIn = 2131559234;
		public static final int message_signedInExpiring = 2131559235;
		public static final int message_signingUpforSubscription = 2131559236;
		public static final int message_smsError = 2131559237;
		public static final int message_smsErrorServerUnreachable = 2131559238;
		public static final int message_smsFailed = 2131559239;
		public static final int message_smsNotSent = 2131559240;
		public static final int message_smsSent = 2131559241;
		public static final int message_smsSentToThisNumber = 2131559242;
		public static final int message_smsWaiting = 2131559243;
		public static final int message_sms_lookup_failed = 2131559244;
		public static final int message_startTyping = 2131559245;
		/**
		 * The five message_status_ fields hold 2131559246 to 2131559250 in name order: available,
		 * away, dnd, offline, xa.
		 */
		public static final int message_status_available = 2131559246;
		public static final int message_status_away = 2131559247;
		public static final int message_status_dnd = 2131559248;
		public static final int message_status_offline = 2131559249;
		public static final int message_status_xa = 2131559250;
		public static final int message_stickers_bodyText = 2131559251;
		public static final int message_subscriptionResponse_unsuccessfulRequest = 2131559252;
		public static final int message_subscriptionRetrieving = 2131559253;
		public static final int message_subscription_day = 2131559254;
		public static final int message_subscription_days = 2131559255;
		public static final int message_subscription_gettingPrices = 2131559256;
		public static final int message_subscription_noSubscriptions = 2131559257;
		public static final int message_subscription_pleaseSelect = 2131559258;
		public static final int message_subscription_purchase = 2131559259;
		public static final int message_subscription_requestSend = 2131559260;
		public static final int message_subscription_retrievingInfo = 2131559261;
		public static final int message_subscription_subscribing = 2131559262;
		public static final int message_subscription_vatExcluded = 2131559263;
		public static final int message_success = 2131559264;
		public static final int message_termsAndConditions = 2131559265;
		public static final int message_textDidNotMatch = 2131559266;
		public static final int message_timeRemaining = 2131559267;
		public static final int message_toRegisterManually = 2131559268;
		public static final int message_toRetryReg = 2131559269;
		public static final int message_unableToAutoRegister = 2131559270;
		public static final int message_unknownDeviceContact = 2131559271;
		public static final int message_useData = 2131559272;
		public static final int message_usernameWasBlank = 2131559273;
		public static final int message_validation_accountNameAlreadyExists = 2131559274;
		public static final int message_validation_accountNameInvalid = 2131559275;
		public static final int message_validation_accountNameNotSpecified = 2131559276;
		public static final int message_validation_accountTypeNotSpecified = 2131559277;
		public static final int message_validation_nameInvalid = 2131559278;
		public static final int message_validation_nameNotSpecified = 2131559279;
		public static final int message_validation_passwordNotSpecified = 2131559280;
		public static final int message_validation_passwordRequired = 2131559281;
		public static final int message_validation_portNumberInvalid = 2131559282;
		public static final int message_validation_portNumberNotSpecified = 2131559283;
		public static final int message_validation_serverNotSpecified = 2131559284;
		public static final int message_validation_usernameNotSpecified = 2131559285;
		public static final int message_verificationCode = 2131559286;
		public static final int message_verifyingAccount = 2131559287;
		public static final int message_waitingForSMS = 2131559288;
		public static final int message_waiting_for_activation_code = 2131559289;
		public static final int message_warnOnEmptyCustomStatus = 2131559290;
		public static final int message_warning = 2131559291;
		public static final int message_warning_block_contact = 2131559292;
		public static final int message_warning_delete_contact = 2131559293;
		public static final int message_warning_phonebook_invitation = 2131559294;
		public static final int message_warning_phonebook_option = 2131559295;
		public static final int message_warning_unblock_contact = 2131559296;
		public static final int message_welcome = 2131559297;
		public static final int message_welcomeMessage = 2131559298;
		public static final int message_yourAccountHasExpired = 2131559299;
		public static final int message_yourPlanIsAboutToExpire = 2131559300;
		public static final int missed_call = 2131559301;
		public static final int msisdn_failed = 2131559302;
		public static final int msisdn_warning = 2131559303;
		public static final int new_chat = 2131559304;
		public static final int new_version_notif_ticker = 2131559305;
		public static final int new_version_notif_tile = 2131559306;
		public static final int no_chats = 2131559307;
		public static final int no_connection_warning = 2131559308;
		public static final int no_facebook_account = 2131559309;
		public static final int no_storage_card = 2131559310;
		public static final int not_enough_space = 2131559311;
		public static final int notification = 2131559312;
		public static final int notification_setting = 2131559313;
		public static final int notification_summary = 2131559314;
		public static final int offline_warning = 2131559315;
		public static final int open_application_setting = 2131559316;
		public static final int open_passphrase_lock = 2131559317;
		public static final int outgoing_call = 2131559318;
		public static final int pending_delete = 2131559319;
		public static final int phone_hint = 2131559320;
		public static final int please_wait = 2131559321;
		public static final int polish_command_edit = 2131559322;
		public static final int polish_command_options = 2131559323;
		public static final int preparing_card = 2131559324;
		public static final int purchase_subscription = 2131559325;
		public static final int rate_us = 2131559326;
		public static final int recent_chats = 2131559327;
		public static final int recommended_friends = 2131559328;
		public static final int registering = 2131559329;
		public static final int remove_facebook = 2131559330;
		public static final int renew_facebook_password = 2131559331;
		public static final int request_retrieved = 2131559332;
		public static final int request_sent = 2131559333;
		public static final int reset_passphrase_lock = 2131559334;
		public static final int reset_picture_lock = 2131559335;
		public static final int saving_image = 2131559336;
		public static final int screen_lock = 2131559337;
		/**
		 * The sdr_ fields hold 2131559338 to 2131559341 in alphabetical order: delivered, pending,
		 * read, sent.
		 */
		public static final int sdr_delivered = 2131559338;
		public static final int sdr_pending = 2131559339;
		public static final int sdr_read = 2131559340;
		public static final int sdr_sent = 2131559341;
		public static final int searching_phonebook_friends = 2131559342;
		public static final int select_passphrase_lock = 2131559343;
		public static final int send_file = 2131559344;
		public static final int send_message_to = 2131559345;
		public static final int send_text = 2131559346;
		public static final int sending_invitation = 2131559347;
		public static final int sending_invitation_facebook = 2131559348;
		public static final int sending_message = 2131559349;
		public static final int set_password_header = 2131559350;
		public static final int set_password_note = 2131559351;
		public static final int setting = 2131559352;
		public static final int setup_mangga_profile_label = 2131559353;
		public static final int sign_in = 2131559354;
		public static final int signing_into_facebook = 2131559355;
		public static final int sms = 2131559356;
		public static final int sound = 2131559357;
		public static final int sound_summary = 2131559358;
		public static final int start_new_chat = 2131559359;
		public static final int sticker = 2131559360;
		public static final int terms_of_service = 2131559361;
		public static final int the_call = 2131559362;
		public static final int title_confirm_phone_verification_code = 2131559363;
		public static final int title_dialog_addCustomStatus = 2131559364;
		public static final int title_dialog_addGroup = 2131559365;
		public static final int title_dialog_addressBookSuggestions = 2131559366;
		public static final int title_dialog_checkForUpdate = 2131559367;
		public static final int title_dialog_clearingAccountData = 2131559368;
		public static final int title_dialog_confirm = 2131559369;
		public static final int title_dialog_connectingToServer = 2131559370;
		public static final int title_dialog_disablingEmail = 2131559371;
		public static final int title_dialog_editCustomStatus = 2131559372;
		public static final int title_dialog_error = 2131559373;
		public static final int title_dialog_fetchingEmailTemplate = 2131559374;
		public static final int title_dialog_fileTransfer = 2131559375;
		public static final int title_dialog_info = 2131559376;
		public static final int title_dialog_loggingIn = 2131559377;
		public static final int title_dialog_manageContacts = 2131559378;
		public static final int title_dialog_payAsYouGo = 2131559379;
		public static final int title_dialog_purchaseSubscription = 2131559380;
		public static final int title_dialog_receivingFile = 2131559381;
		public static final int title_dialog_renameGroup = 2131559382;
		public static final int title_dialog_saveFile = 2131559383;
		public static final int title_dialog_selectEmoticon = 2131559384;
		public static final int title_dialog_selectFile = 2131559385;
		public static final int title_dialog_selectImage = 2131559386;
		public static final int title_dialog_selectPhoneNumber = 2131559387;
		public static final int title_dialog_sendingEmail = 2131559388;
		public static final int title_dialog_sendingFile = 2131559389;
		public static final int title_dialog_signedIn = 2131559390;
		public static final int title_dialog_verifyingAccount = 2131559391;
		public static final int title_dialog_warning = 2131559392;
		public static final int title_evaluation_expired = 2131559393;
		public static final int title_login_error = 2131559394;
		public static final int title_mangga_messenger = 2131559395;
		public static final int title_manual_registration = 2131559396;
		public static final int title_passphrase_lock_tutorial = 2131559397;
		public static final int title_registration = 2131559398;
		public static final int title_screen_lock_tutorial = 2131559399;
		public static final int title_select_source = 2131559400;
		public static final int title_share = 2131559401;
		public static final int title_share_using = 2131559402;
		public static final int title_view_about = 2131559403;
		public static final int title_view_accountAlerts = 2131559404;
		public static final int title_view_accountOptions = 2131559405;
		public static final int title_view_accountType = 2131559406;
		public static final int title_view_addAccount = 2131559407;
		public static final int title_view_addContact = 2131559408;
		public static final int title_view_chat = 2131559409;
		public static final int title_view_contactPicker = 2131559410;
		public static final int title_view_contacts = 2131559411;
		public static final int title_view_customStatuses = 2131559412;
		public static final int title_view_editMangga = 2131559413;
		public static final int title_view_editXmpp = 2131559414;
		public static final int title_view_emailComposer = 2131559415;
		public static final int title_view_emailInbox = 2131559416;
		public static final int title_view_emailReader = 2131559417;
		public static final int title_view_facebook = 2131559418;
		public static final int title_view_facebooksetup = 2131559419;
		public static final int title_view_fileBrowser = 2131559420;
		public static final int title_view_help = 2131559421;
		public static final int title_view_login = 2131559422;
		public static final int title_view_logs = 2131559423;
		public static final int title_view_manageAccounts = 2131559424;
		public static final int title_view_manggaSetup = 2131559425;
		public static final int title_view_manualRegistrationRequiredView = 2131559426;
		public static final int title_view_options = 2131559427;
		public static final int title_view_phonebook = 2131559428;
		public static final int title_view_profile = 2131559429;
		public static final int title_view_removeContact = 2131559430;
		public static final int title_view_reset = 2131559431;
		public static final int title_view_selectStatus = 2131559432;
		public static final int title_view_setNickname = 2131559433;
		public static final int title_view_setup = 2131559434;
		public static final int title_view_subscriptionChoice = 2131559435;
		public static final int title_view_subscriptionConfirmation = 2131559436;
		public static final int title_view_subscriptionRenewal = 2131559437;
		public static final int title_view_updateContact = 2131559438;
		public static final int title_view_welcome = 2131559439;
		public static final int title_view_xmppSetup = 2131559440;
		public static final int trace = 2131559441;
		public static final int try_using_picture_unlock = 2131559442;
		public static final int tutorial_confirm_picture_unlock = 2131559443;
		public static final int tutorial_open_picture_unlock = 2131559444;
		public static final int tutorial_set_passphrase_unlock = 2131559445;
		public static final int tutorial_set_passphrase_unlock_header = 2131559446;
		public static final int tutorial_set_picture_unlock = 2131559447;
		public static final int tutorial_set_picture_unlock_header = 2131559448;
		public static final int twitter = 2131559449;
		public static final int unblock = 2131559450;
		public static final int unlock_screen = 2131559451;
		public static final int update = 2131559452;
		public static final int upload_failed = 2131559453;
		public static final int url_facebookHelpUrl = 2131559454;
		public static final int vibrate = 2131559455;
		public static final int vibrate_summary = 2131559456;
		public static final int video = 2131559457;
		public static final int view_log = 2131559458;
		public static final int voip_not_supported = 2131559459;
		public static final int warn = 2131559460;
		public static final int warning_undelivered = 2131559461;
		/**
		 * The highest value in StringIds, 2131559462. The next group up, MenuIds, starts at
		 * 2131689472.
		 */
		public static final int wiping_data_failed = 2131559462;
		/**
		 * Listed last but lowest in the group at 2131558400, since capital letters sort before
		 * lowercase ones.
		 */
		public static final int NotSupportFileFromOtherApps = 2131558400;
	}
	
	/**
	 * Five fields, one apart in name order, from 2131034112 to 2131034116. This range lies between
	 * AnimIds and RawIds and overlaps no other group.
	 */
	public static final class XmlIds {
		public static final int choose_screen_lock_preferences = 2131034112;
		public static final int notification_preferences = 2131034113;
		public static final int preferences = 2131034114;
		public static final int security_preferences = 2131034115;
		public static final int stickers = 2131034116;
	}
}
