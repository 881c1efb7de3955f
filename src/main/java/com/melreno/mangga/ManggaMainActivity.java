/*
 * Adds no code of its own, so every behavior comes from the inherited MainActivity.
 */
package com.melreno.mangga;

import com.tellevel.mangga.MainActivity;

public class ManggaMainActivity extends MainActivity {
}
