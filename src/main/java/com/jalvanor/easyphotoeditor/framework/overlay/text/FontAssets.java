/*
 * Holds the fixed, ordered list of font asset paths that the text overlay offers. TextFontListView
 * hands this list to FontListAdapter, which loads one Typeface per entry and uses each entry's
 * index as its grid position, so the order here is the order shown.
 */
package com.jalvanor.easyphotoeditor.framework.overlay.text;

public class FontAssets {
    /**
     * Each path is relative to the app's assets folder and is passed as-is to
     * Typeface.createFromAsset, so it must match a bundled file exactly, spaces and case included.
     * The array is public, static and not final. FontListAdapter.selectFont compares against these
     * entries by string equality.
     */
    public static String[] fontPaths = new String[]{
            "fonts/Arvin.ttf",
            "fonts/Caveat-Regular.ttf",
            "fonts/elley.otf",
            "fonts/FeatherScript.otf",
            "fonts/GreatVibes-Regular.ttf",
            "fonts/LoremIpsum.ttf",
            "fonts/MrDeHaviland-Regular.ttf",
            "fonts/njnaruto.ttf",
            "fonts/penna.otf",
            "fonts/planet benson 2.ttf",
            "fonts/Plaster-Regular.ttf",
            "fonts/PWSignaturetwo.ttf",
            "fonts/RibeyeMarrow-Regular.ttf",
            "fonts/SCRIPTIN.ttf",
            "fonts/Speedway.ttf",
            "fonts/squealer.ttf",
            "fonts/Variane Script.ttf",
            "fonts/ankecallig-fg.ttf",
            "fonts/Arty Signature.otf",
            "fonts/Capsuula.ttf",
            "fonts/daisy.ttf",
            "fonts/fawn.ttf",
            "fonts/GesseleRegular.ttf",
            "fonts/Infinity.ttf",
            "fonts/Inkcalig.otf",
            "fonts/lady.ttf",
            "fonts/Rhyder.otf",
            "fonts/Sanitechtro.ttf",
            "fonts/Sundayscript.ttf",
            "fonts/timeburnernormal.ttf",
            "fonts/TudorRose.otf",
            "fonts/UpperEastSide.ttf",
            "fonts/Utusi Star Normal.otf",
            "fonts/Adine Kirnberg.ttf",
            "fonts/Arabella.ttf",
            "fonts/Avocado.ttf",
            "fonts/BrockScript.ttf",
            "fonts/Cimbrian.ttf",
            "fonts/DSGabriele.ttf",
            "fonts/Gabriela-Regular.ttf",
            "fonts/GrandHotel-Regular.ttf",
            "fonts/Hansa.ttf",
            "fonts/INSULA__.ttf",
            "fonts/KARISMAS.ttf",
            "fonts/LABTOP__.ttf",
            "fonts/Lilly__.ttf",
            "fonts/Marlboro.ttf",
            "fonts/Menuetto.ttf",
            "fonts/Merienda-Regular.ttf",
            "fonts/Wolgast Script.ttf"};
}
