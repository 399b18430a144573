/*
 * Renders a QR code symbol on an AWT canvas: paint turns the configured text or int values into a
 * bit stream, picks a version, builds error-corrected codewords and draws the resulting module
 * matrix. Inside paint the header parts (structured append, ECI, FNC1) are written first, then the
 * data, either as one segment in a fixed mode or through encodeAuto, which labels every value with
 * a mode and writes one segment per run of equal labels. The version search encodes the data again
 * whenever it crosses from version 9 to 10 or from 26 to 27, because the character count fields
 * get wider there. createCodewords then pads the stream to the capacity taken from capacityTable,
 * splits it into the blocks described by eccBlockTable, adds ReedSolomon check codewords and
 * interleaves everything before QRMatrix places it. The drawing is cached in an off-screen image
 * and rebuilt only when redraw is set, no image exists or the component size changed.
 */
package com.peltanor.qrcode;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Calendar;
import java.util.Vector;

/**
 * As a Canvas subclass the symbol is drawn by AWT through paint; every setting below is a plain
 * field read at the next rebuild, so changing one has no visible effect until redraw is true or
 * the cached image is dropped.
 */
public class QRCode extends Canvas  {
	
	// Spacing around the barcode
	private int margin = 30;

	// Current rendering position
	private int currentX = 0;
	/**
	 * Together with currentX, set by paint to the pixel just past the drawn modules; currentX is
	 * also moved forward by addBarWithHeight.
	 */
	private int currentY = 0;
	
	//size of a module (a dark or light square) used to draw the qr code
	private int moduleSize = 4;
	
	//color used to draw modules that I have called bars, it is black by default but it can be changed to put any color
	private Color barColor = Color.black;

	//background color behind the barcode, white by default, but it can be changed
	private Color backColor = Color.white;
    
	// Buffer for flicker-free rendering
    private Image img = null;

	//whether tilde sequences (~~, ~dNNN, ~eNNNNNN) in the code are expanded
	protected boolean processTilde = false;

	//whether the symbol must be recomputed on the next paint
	protected boolean redraw = true;
    
	//the preferred qr-code version, as instructed by the user
	protected int preferredVersion = 1;
	
	//the qr-code-version as selected when applying autoConfigurate
	protected int selectedVersion = -1;
	
	//values for each control character (~e or ~E and number)
	protected int[] controlChars;
	
	
	//default value stored in controlChars for positions that hold no control character
	private static int defaultControlChar = -1;
	
	//eci assigment number (default -1 do not include eci assignment number)
	protected int eci = -1; 
	
	//indicates whether to configure the optimum QR code version, false makes use of whatever preferredVersion was set, even if it is too small
	protected boolean autoConfigurate = true;
	
	// Table used to encode Alphanumeric characters (each entry holds a character and its value)
	private String alphaTable[][]= {{"0","0"},{"6","6"},{"C","12"},{"I","18"},{"O","24"},{"U","30"},{" ","36"},{".","42"},
									{"1","1"},{"7","7"},{"D","13"},{"J","19"},{"P","25"},{"V","31"},{"$","37"},{"/","43"},
									{"2","2"},{"8","8"},{"E","14"},{"K","20"},{"Q","26"},{"W","32"},{"%","38"},{":","44"},
									{"3","3"},{"9","9"},{"F","15"},{"L","21"},{"R","27"},{"X","33"},{"*","39"},
									{"4","4"},{"A","10"},{"G","16"},{"M","22"},{"S","28"},{"Y","34"},{"+","40"},
									{"5","5"},{"B","11"},{"H","17"},{"N","23"},{"T","29"},{"Z","35"},{"-","41"}};
	
	//code to encode in the qr-code
	private String code = "";
	
	/**
	 * The type of encoding used for the code
	 * can be ENC_ALPHA, ENC_BYTE, ENC_NUMERIC or ENC_KANJI. If this value is set to ENC_AUTO
	 * the encoding is chosen automatically for each part of the code
	 */
	protected int encoding = ENC_AUTO;
	
	/** Constant for Alphabetical encoding */
	public static final int ENC_ALPHA = 0;

	/** Constant for Byte encoding */
	public static final int ENC_BYTE = 1;
	
	/** Constant for Numerical encoding */
	public static final int ENC_NUMERIC = 2;
	
	/** Constant for Kanji encoding */
	public static final int ENC_KANJI = 3;
	
	/** Constant for Automatic encoding */
	public static final int ENC_AUTO = 4;
	
	/** Constant to disable FNC1 mode */
	public static final int FNC1_MODE_NO = 0;
	/** Constant to enable FNC1 mode */
	public static final int FNC1_MODE_FIRST = 1;
	
	/** Constant to enable second form of FNC1 mode */
	public static final int FNC1_MODE_SECOND = 2;
	
	/**
	 * FNC1 mode of the symbol: FNC1_MODE_NO (default), FNC1_MODE_FIRST or FNC1_MODE_SECOND.
	 */
	private int fnc1Mode = FNC1_MODE_NO;
	
	/**
	 * This entry is only used in FNC1 2 encoding (second form).
	 * It is written as an 8 bit value after the FNC1 mode indicator.
	 */
	private byte applicationIndicator = 0;
	
	// Two-dimensional matrix to draw codeword and error data into 
	protected QRMatrix bitmap = null;
	
	// Version information for each version
	private int[][] versionTable = {{1,21,202,31,208,26,0},
									{2,25,235,31,359,44,7},
									{3,29,243,31,567,70,7},
									{4,33,251,31,807,100,7},
									{5,37,259,31,1079,134,7},
									{6,41,267,31,1383,172,7},
									{7,45,390,67,1568,196,0},
									{8,49,398,67,1936,242,0},
									{9,53,406,67,2336,292,0},
									{10,57,414,67,2768,346,0},
									{11,61,422,67,3232,404,0},
									{12,65,430,67,3728,466,0},
									{13,69,438,67,4256,532,0},
									{14,73,611,67,4651,581,3},
									{15,77,619,67,5243,655,3},
									{16,81,627,67,5867,733,3},
									{17,85,635,67,6523,815,3},
									{18,89,643,67,7211,901,3},
									{19,93,651,67,7931,991,3},
									{20,97,659,67,8683,1085,3},
									{21,101,882,67,9252,1156,4},
									{22,105,890,67,10068,1258,4},
									{23,109,898,67,10916,1364,4},
									{24,113,906,67,11796,1474,4},
									{25,117,914,67,12708,1588,4},
									{26,121,922,67,13652,1706,4},
									{27,125,930,67,14628,1828,4},
									{28,129,1203,67,15371,1921,3},
									{29,133,1211,67,16411,2051,3},
									{30,137,1219,67,17483,2185,3},
									{31,141,1227,67,18587,2323,3},
									{32,145,1235,67,19723,2465,3},
									{33,149,1243,67,20891,2611,3},
									{34,153,1251,67,22091,2761,3},
									{35,157,1574,67,23008,2876,0},
									{36,161,1582,67,24272,3034,0},
									{37,165,1590,67,25568,3196,0},
									{38,169,1598,67,26896,3362,0},
									{39,173,1606,67,28256,3532,0},
									{40,177,1614,67,29648,3706,0}};

	// Error correction levels
	public static int CORRECTION_LEVEL_L = 0;
	/**
	 * The levels are plain int indexes 0 to 3: they select the second index of capacityTable and
	 * are compared with the level column of eccBlockTable, so the L, M, Q, H row order of both
	 * tables has to stay aligned with these values.
	 */
	public static int CORRECTION_LEVEL_M = 1;
	public static int CORRECTION_LEVEL_Q = 2;
	public static int CORRECTION_LEVEL_H = 3;

	//Correction Level
	protected int correctionLevel = CORRECTION_LEVEL_L;

	/**
	 * Column positions inside an eccBlockTable row: the level, how many blocks share this shape,
	 * each block's total codeword length and how many of those are data codewords. Column 3 is the
	 * EC codeword total for the whole level, e.g. version 5 Q gives 2*(33-15) + 2*(34-16) = 72.
	 */
	private static int LEVEL_INDEX = 2;
	private static int BLOCK_COUNT_INDEX = 4;
	private static int BLOCK_LENGTH_INDEX = 5;
	private static int DATA_LENGTH_INDEX = 6;
    
	// ECC block information for each version and error level
	private static int[][][] eccBlockTable = {
    /* Version 1 */    
    {
		{1,26,CORRECTION_LEVEL_L,7,1,26,19,2},
		{1,26,CORRECTION_LEVEL_M,10,1,26,16,4},
		{1,26,CORRECTION_LEVEL_Q,13,1,26,13,6},
		{1,26,CORRECTION_LEVEL_H,17,1,26,9,8}},
	/* Version 2 */
	{
		{2,44,CORRECTION_LEVEL_L,10,1,44,34,4},
		{2,44,CORRECTION_LEVEL_M,16,1,44,28,8},
		{2,44,CORRECTION_LEVEL_Q,22,1,44,22,11},
		{2,44,CORRECTION_LEVEL_H,28,1,44,16,14}},
	/* Version 3 */
	{
		{3,70,CORRECTION_LEVEL_L,15,1,70,55,7},
		{3,70,CORRECTION_LEVEL_M,26,1,70,44,13},
		{3,70,CORRECTION_LEVEL_Q,36,2,35,17,9},
		{3,70,CORRECTION_LEVEL_H,44,2,35,13,11}},
	/* Version 4 */
	{
		{4,100,CORRECTION_LEVEL_L,20,1,100,80,10},
		{4,100,CORRECTION_LEVEL_M,36,2,50,32,9},
		{4,100,CORRECTION_LEVEL_Q,52,2,50,24,13},
		{4,100,CORRECTION_LEVEL_H,64,4,25,9,8}},
	/* Version 5 */
	{
		{5,134,CORRECTION_LEVEL_L,26,1,134,108,13},
		{5,134,CORRECTION_LEVEL_M,48,2,67,43,12},
		{5,134,CORRECTION_LEVEL_Q,72,2,33,15,9},
		{5,134,CORRECTION_LEVEL_Q,72,2,34,16,9},
		{5,134,CORRECTION_LEVEL_H,88,2,33,11,11},
		{5,134,CORRECTION_LEVEL_H,88,2,34,12,11}},
	/* Version 6 */
	{
		{6,172,CORRECTION_LEVEL_L,36,2,86,68,9},
		{6,172,CORRECTION_LEVEL_M,64,4,43,27,8},
		{6,172,CORRECTION_LEVEL_Q,96,4,43,19,12},
		{6,172,CORRECTION_LEVEL_H,112,4,43,15,14}},
	/* Version 7 */
	{
		{7,196,CORRECTION_LEVEL_L,40,2,98,78,10},
		{7,196,CORRECTION_LEVEL_M,72,4,49,31,9},
		{7,196,CORRECTION_LEVEL_Q,108,2,32,14,9},{7,196,CORRECTION_LEVEL_Q,108,4,33,15,9},
		{7,196,CORRECTION_LEVEL_H,130,4,39,13,13},
		{7,196,CORRECTION_LEVEL_H,130,1,40,14,13}},
	/* Version 8 */
	{
		{8,242,CORRECTION_LEVEL_L,48,2,121,97,12},
		{8,242,CORRECTION_LEVEL_M,88,2,60,38,11},
		{8,242,CORRECTION_LEVEL_M,88,2,61,39,11},
		{8,242,CORRECTION_LEVEL_Q,132,4,40,18,11},
		{8,242,CORRECTION_LEVEL_Q,132,2,41,19,11},
		{8,242,CORRECTION_LEVEL_H,156,4,40,14,13},
		{8,242,CORRECTION_LEVEL_H,156,2,41,15,13}},
	/* Version 9 */
	{
		{9,292,CORRECTION_LEVEL_L,60,2,146,116,15},
		{9,292,CORRECTION_LEVEL_M,110,3,58,36,11},
		{9,292,CORRECTION_LEVEL_M,110,2,59,37,11},
		{9,292,CORRECTION_LEVEL_Q,160,4,36,16,10},
		{9,292,CORRECTION_LEVEL_Q,160,4,37,17,10},
		{9,292,CORRECTION_LEVEL_H,192,4,36,12,12},
		{9,292,CORRECTION_LEVEL_H,192,4,37,13,12}},
	/* Version 10 */
	{
		{10,346,CORRECTION_LEVEL_L,72,2,86,68,9},
		{10,346,CORRECTION_LEVEL_L,72,2,87,69,9},
		{10,346,CORRECTION_LEVEL_M,130,4,69,43,13},
		{10,346,CORRECTION_LEVEL_M,130,1,70,44,13},
		{10,346,CORRECTION_LEVEL_Q,192,6,43,19,12},
		{10,346,CORRECTION_LEVEL_Q,192,2,44,20,12},
		{10,346,CORRECTION_LEVEL_H,224,6,43,15,14},
		{10,346,CORRECTION_LEVEL_H,224,2,44,16,14}},
	/* Version 11 */
	{
		{11,404,CORRECTION_LEVEL_L,80,4,101,81,10},
		{11,404,CORRECTION_LEVEL_M,150,1,80,50,15},
		{11,404,CORRECTION_LEVEL_M,150,4,81,51,15},
		{11,404,CORRECTION_LEVEL_Q,224,4,50,22,14},
		{11,404,CORRECTION_LEVEL_Q,224,4,51,23,14},
		{11,404,CORRECTION_LEVEL_H,264,3,36,12,12},
		{11,404,CORRECTION_LEVEL_H,264,8,37,13,12}},
	/* Version 12 */
	{
		{12,466,CORRECTION_LEVEL_L,96,2,116,92,12},
		{12,466,CORRECTION_LEVEL_L,96,2,117,93,12},
		{12,466,CORRECTION_LEVEL_M,176,6,58,36,11},
		{12,466,CORRECTION_LEVEL_M,176,2,59,37,11},
		{12,466,CORRECTION_LEVEL_Q,260,4,46,20,13},
		{12,466,CORRECTION_LEVEL_Q,260,6,47,21,13},
		{12,466,CORRECTION_LEVEL_H,308,7,42,14,14},
		{12,466,CORRECTION_LEVEL_H,308,4,43,15,14}},
	/* Version 13 */
	{
		{13,532,CORRECTION_LEVEL_L,104,4,133,107,13},
		{13,532,CORRECTION_LEVEL_M,198,8,59,37,11},
		{13,532,CORRECTION_LEVEL_M,198,1,60,38,11},
		{13,532,CORRECTION_LEVEL_Q,288,8,44,20,12},
		{13,532,CORRECTION_LEVEL_Q,288,4,45,21,12},
		{13,532,CORRECTION_LEVEL_H,352,12,33,11,11},
		{13,532,CORRECTION_LEVEL_H,352,4,34,12,11}},
	/* Version 14 */
	{
		{14,581,CORRECTION_LEVEL_L,120,3,145,115,15},
		{14,581,CORRECTION_LEVEL_L,120,1,146,116,15},
		{14,581,CORRECTION_LEVEL_M,216,4,64,40,12},
		{14,581,CORRECTION_LEVEL_M,216,5,65,41,12},
		{14,581,CORRECTION_LEVEL_Q,320,11,36,16,10},
		{14,581,CORRECTION_LEVEL_Q,320,5,37,17,10},
		{14,581,CORRECTION_LEVEL_H,384,11,36,12,12},
		{14,581,CORRECTION_LEVEL_H,384,5,37,13,12}},
	/* Version 15 */
	{
		{15,655,CORRECTION_LEVEL_L,132,5,109,87,11},
		{15,655,CORRECTION_LEVEL_L,132,1,110,88,11},
		{15,655,CORRECTION_LEVEL_M,240,5,65,41,12},
		{15,655,CORRECTION_LEVEL_M,240,5,66,42,12},
		{15,655,CORRECTION_LEVEL_Q,360,5,54,24,15},
		{15,655,CORRECTION_LEVEL_Q,360,7,55,25,15},
		{15,655,CORRECTION_LEVEL_H,432,11,36,12,12},
		{15,655,CORRECTION_LEVEL_H,432,7,37,13,12}},
	/* Version 16 */
	{
		{16,733,CORRECTION_LEVEL_L,144,5,122,98,12},
		{16,733,CORRECTION_LEVEL_L,144,1,123,99,12},
		{16,733,CORRECTION_LEVEL_M,280,7,73,45,14},
		{16,733,CORRECTION_LEVEL_M,280,3,74,46,14},
		{16,733,CORRECTION_LEVEL_Q,408,15,43,19,12},
		{16,733,CORRECTION_LEVEL_Q,408,2,44,20,12},
		{16,733,CORRECTION_LEVEL_H,480,3,45,15,15},
		{16,733,CORRECTION_LEVEL_H,480,13,46,16,15}},
	/* Version 17 */
	{
		{17,815,CORRECTION_LEVEL_L,168,1,135,107,14},
		{17,815,CORRECTION_LEVEL_L,168,5,136,108,14},
		{17,815,CORRECTION_LEVEL_M,308,10,74,46,14},
		{17,815,CORRECTION_LEVEL_M,308,1,75,47,14},
		{17,815,CORRECTION_LEVEL_Q,448,1,50,22,14},
		{17,815,CORRECTION_LEVEL_Q,448,15,51,23,14},
		{17,815,CORRECTION_LEVEL_H,532,2,42,14,14},
		{17,815,CORRECTION_LEVEL_H,532,17,43,15,14}},
	/* Version 18 */
	{
		{18,901,CORRECTION_LEVEL_L,180,5,150,120,15},
		{18,901,CORRECTION_LEVEL_L,180,1,151,121,15},
		{18,901,CORRECTION_LEVEL_M,338,9,69,43,13},
		{18,901,CORRECTION_LEVEL_M,338,4,70,44,13},
		{18,901,CORRECTION_LEVEL_Q,504,17,50,22,14},
		{18,901,CORRECTION_LEVEL_Q,504,1,51,23,14},
		{18,901,CORRECTION_LEVEL_H,588,2,42,14,14},
		{18,901,CORRECTION_LEVEL_H,588,19,43,15,14}},
	/* Version 19 */
	{
		{19,991,CORRECTION_LEVEL_L,196,3,141,113,14},
		{19,991,CORRECTION_LEVEL_L,196,4,142,114,14},
		{19,991,CORRECTION_LEVEL_M,364,3,70,44,13},
		{19,991,CORRECTION_LEVEL_M,364,11,71,45,13},
		{19,991,CORRECTION_LEVEL_Q,546,17,47,21,13},
		{19,991,CORRECTION_LEVEL_Q,546,4,48,22,13},
		{19,991,CORRECTION_LEVEL_H,650,9,39,13,13},
		{19,991,CORRECTION_LEVEL_H,650,16,40,14,13}},
	/* Version 20 */
	{
		{20,1085,CORRECTION_LEVEL_L,224,3,135,107,14},
		{20,1085,CORRECTION_LEVEL_L,224,5,136,108,14},
		{20,1085,CORRECTION_LEVEL_M,416,3,67,41,13},
		{20,1085,CORRECTION_LEVEL_M,416,13,68,42,13},
		{20,1085,CORRECTION_LEVEL_Q,600,15,54,24,15},
		{20,1085,CORRECTION_LEVEL_Q,600,5,55,25,15},
		{20,1085,CORRECTION_LEVEL_H,700,15,43,15,14},
		{20,1085,CORRECTION_LEVEL_H,700,10,44,16,14}},
	/* Version 21 */
	{
		{21,1156,CORRECTION_LEVEL_L,224,4,144,116,14},
		{21,1156,CORRECTION_LEVEL_L,224,4,145,117,14},
		{21,1156,CORRECTION_LEVEL_M,442,17,68,42,13},
		{21,1156,CORRECTION_LEVEL_Q,644,17,50,22,14},
		{21,1156,CORRECTION_LEVEL_Q,644,6,51,23,14},
		{21,1156,CORRECTION_LEVEL_H,750,19,46,16,15},
		{21,1156,CORRECTION_LEVEL_H,750,6,47,17,15}},
	/* Version 22 */
	{
		{22,1258,CORRECTION_LEVEL_L,252,2,139,111,14},
		{22,1258,CORRECTION_LEVEL_L,252,7,140,112,14},
		{22,1258,CORRECTION_LEVEL_M,476,17,74,46,14},
		{22,1258,CORRECTION_LEVEL_Q,690,7,54,24,15},
		{22,1258,CORRECTION_LEVEL_Q,690,16,55,25,15},
		{22,1258,CORRECTION_LEVEL_H,816,34,37,13,12}},
	/* Version 23 */
	{
		{23,1364,CORRECTION_LEVEL_L,270,4,151,121,15},
		{23,1364,CORRECTION_LEVEL_L,270,5,152,122,15},
		{23,1364,CORRECTION_LEVEL_M,504,4,75,47,14},
		{23,1364,CORRECTION_LEVEL_M,504,14,76,48,14},
		{23,1364,CORRECTION_LEVEL_Q,750,11,54,24,15},
		{23,1364,CORRECTION_LEVEL_Q,750,14,55,25,15},
		{23,1364,CORRECTION_LEVEL_H,900,16,45,15,15},
		{23,1364,CORRECTION_LEVEL_H,900,14,46,16,15}},
	/* Version 24 */
	{
		{24,1474,CORRECTION_LEVEL_L,300,6,147,117,15},
		{24,1474,CORRECTION_LEVEL_L,300,4,148,118,15},
		{24,1474,CORRECTION_LEVEL_M,560,6,73,45,14},
		{24,1474,CORRECTION_LEVEL_M,560,14,74,46,14},
		{24,1474,CORRECTION_LEVEL_Q,810,11,54,24,15},
		{24,1474,CORRECTION_LEVEL_Q,810,16,55,25,15},
		{24,1474,CORRECTION_LEVEL_H,960,30,46,16,15},
		{24,1474,CORRECTION_LEVEL_H,960,2,47,17,15}},
	/* Version 25 */
	{
		{25,1588,CORRECTION_LEVEL_L,312,8,132,106,13},
		{25,1588,CORRECTION_LEVEL_L,312,4,133,107,13},
		{25,1588,CORRECTION_LEVEL_M,588,8,75,47,14},
		{25,1588,CORRECTION_LEVEL_M,588,13,76,48,14},
		{25,1588,CORRECTION_LEVEL_Q,870,7,54,24,15},
		{25,1588,CORRECTION_LEVEL_Q,870,22,55,25,15},
		{25,1588,CORRECTION_LEVEL_H,1050,22,45,15,15},
		{25,1588,CORRECTION_LEVEL_H,1050,13,46,16,15}},
	/* Version 26 */
	{
		{26,1706,CORRECTION_LEVEL_L,336,10,142,114,14},
		{26,1706,CORRECTION_LEVEL_L,336,2,143,115,14},
		{26,1706,CORRECTION_LEVEL_M,644,19,74,46,14},
		{26,1706,CORRECTION_LEVEL_M,644,4,75,47,14},
		{26,1706,CORRECTION_LEVEL_Q,952,28,50,22,14},
		{26,1706,CORRECTION_LEVEL_Q,952,6,51,23,14},
		{26,1706,CORRECTION_LEVEL_H,1110,33,46,16,15},
		{26,1706,CORRECTION_LEVEL_H,1110,4,47,17,15}},
	/* Version 27 */
	{
		{27,1828,CORRECTION_LEVEL_L,360,8,152,122,15},
		{27,1828,CORRECTION_LEVEL_L,360,4,153,123,15},
		{27,1828,CORRECTION_LEVEL_M,700,22,73,45,14},
		{27,1828,CORRECTION_LEVEL_M,700,3,74,46,14},
		{27,1828,CORRECTION_LEVEL_Q,1020,8,53,23,15},
		{27,1828,CORRECTION_LEVEL_Q,1020,26,54,24,15},
		{27,1828,CORRECTION_LEVEL_H,1200,12,45,15,15},
		{27,1828,CORRECTION_LEVEL_H,1200,28,46,16,15}},
	/* Version 28 */
	{
		{28,1921,CORRECTION_LEVEL_L,390,3,147,117,15},
		{28,1921,CORRECTION_LEVEL_L,390,10,148,118,15},
		{28,1921,CORRECTION_LEVEL_M,728,3,73,45,14},
		{28,1921,CORRECTION_LEVEL_M,728,23,74,46,14},
		{28,1921,CORRECTION_LEVEL_Q,1050,4,54,24,15},
		{28,1921,CORRECTION_LEVEL_Q,1050,31,55,25,15},
		{28,1921,CORRECTION_LEVEL_H,1260,11,45,15,15},
		{28,1921,CORRECTION_LEVEL_H,1260,31,46,16,15}},
	/* Version 29 */
	{
		{29,2051,CORRECTION_LEVEL_L,420,7,146,116,15},
		{29,2051,CORRECTION_LEVEL_L,420,7,147,117,15},
		{29,2051,CORRECTION_LEVEL_M,784,21,73,45,14},
		{29,2051,CORRECTION_LEVEL_M,784,7,74,46,14},
		{29,2051,CORRECTION_LEVEL_Q,1140,1,53,23,15},
		{29,2051,CORRECTION_LEVEL_Q,1140,37,54,24,15},
		{29,2051,CORRECTION_LEVEL_H,1350,19,45,15,15},
		{29,2051,CORRECTION_LEVEL_H,1350,26,46,16,15}},
	/* Version 30 */
	{
		{30,2185,CORRECTION_LEVEL_L,450,5,145,115,15},
		{30,2185,CORRECTION_LEVEL_L,450,10,146,116,15},
		{30,2185,CORRECTION_LEVEL_M,812,19,75,47,14},
		{30,2185,CORRECTION_LEVEL_M,812,10,76,48,14},
		{30,2185,CORRECTION_LEVEL_Q,1200,15,54,24,15},
		{30,2185,CORRECTION_LEVEL_Q,1200,25,55,25,15},
		{30,2185,CORRECTION_LEVEL_H,1440,23,45,15,15},
		{30,2185,CORRECTION_LEVEL_H,1440,25,46,16,15}},
	/* Version 31 */
	{
		{31,2323,CORRECTION_LEVEL_L,480,13,145,115,15},
		{31,2323,CORRECTION_LEVEL_L,480,3,146,116,15},
		{31,2323,CORRECTION_LEVEL_M,868,2,74,46,14},
		{31,2323,CORRECTION_LEVEL_M,868,29,75,47,14},
		{31,2323,CORRECTION_LEVEL_Q,1290,42,54,24,15},
		{31,2323,CORRECTION_LEVEL_Q,1290,1,55,25,15},
		{31,2323,CORRECTION_LEVEL_H,1530,23,45,15,15},
		{31,2323,CORRECTION_LEVEL_H,1530,28,46,16,15}},
	/* Version 32 */
	{
		{32,2465,CORRECTION_LEVEL_L,510,17,145,115,15},
		{32,2465,CORRECTION_LEVEL_M,924,10,74,46,14},
		{32,2465,CORRECTION_LEVEL_M,924,23,75,47,14},
		{32,2465,CORRECTION_LEVEL_Q,1350,10,54,24,15},
		{32,2465,CORRECTION_LEVEL_Q,1350,35,55,25,15},
		{32,2465,CORRECTION_LEVEL_H,1620,19,45,15,15},
		{32,2465,CORRECTION_LEVEL_H,1620,35,46,16,15}},
	/* Version 33 */
	{
		{33,2611,CORRECTION_LEVEL_L,540,17,145,115,15},
		{33,2611,CORRECTION_LEVEL_L,540,1,146,116,15},
		{33,2611,CORRECTION_LEVEL_M,980,14,74,46,14},
		{33,2611,CORRECTION_LEVEL_M,980,21,75,47,14},
		{33,2611,CORRECTION_LEVEL_Q,1440,29,54,24,15},
		{33,2611,CORRECTION_LEVEL_Q,1440,19,55,25,15},
		{33,2611,CORRECTION_LEVEL_H,1710,11,45,15,15},
		{33,2611,CORRECTION_LEVEL_H,1710,46,46,16,15}},
	/* Version 34 */
	{
		{34,2761,CORRECTION_LEVEL_L,570,13,145,115,15},
		{34,2761,CORRECTION_LEVEL_L,570,6,146,116,15},
		{34,2761,CORRECTION_LEVEL_M,1036,14,74,46,14},
		{34,2761,CORRECTION_LEVEL_M,1036,23,75,47,14},
		{34,2761,CORRECTION_LEVEL_Q,1530,44,54,24,15},
		{34,2761,CORRECTION_LEVEL_Q,1530,7,55,25,15},
		{34,2761,CORRECTION_LEVEL_H,1800,59,46,16,15},
		{34,2761,CORRECTION_LEVEL_H,1800,1,47,17,15}},
	/* Version 35 */
	{
		{35,2876,CORRECTION_LEVEL_L,570,12,151,121,15},
		{35,2876,CORRECTION_LEVEL_L,570,7,152,122,15},
		{35,2876,CORRECTION_LEVEL_M,1064,12,75,47,14},
		{35,2876,CORRECTION_LEVEL_M,1064,26,76,48,14},
		{35,2876,CORRECTION_LEVEL_Q,1590,39,54,24,15},
		{35,2876,CORRECTION_LEVEL_Q,1590,14,55,25,15},
		{35,2876,CORRECTION_LEVEL_H,1890,22,45,15,15},
		{35,2876,CORRECTION_LEVEL_H,1890,41,46,16,15}},
	/* Version 36 */
	{
		{36,3034,CORRECTION_LEVEL_L,600,6,151,121,15},
		{36,3034,CORRECTION_LEVEL_L,600,14,152,122,15},
		{36,3034,CORRECTION_LEVEL_M,1120,6,75,47,14},
		{36,3034,CORRECTION_LEVEL_M,1120,34,76,48,14},
		{36,3034,CORRECTION_LEVEL_Q,1680,46,54,24,15},
		{36,3034,CORRECTION_LEVEL_Q,1680,10,55,25,15},
		{36,3034,CORRECTION_LEVEL_H,1980,2,45,15,15},
		{36,3034,CORRECTION_LEVEL_H,1980,64,46,16,15}},
	/* Version 37 */
	{
		{37,3196,CORRECTION_LEVEL_L,630,17,152,122,15},
		{37,3196,CORRECTION_LEVEL_L,630,4,153,123,15},
		{37,3196,CORRECTION_LEVEL_M,1204,29,74,46,14},
		{37,3196,CORRECTION_LEVEL_M,1204,14,75,47,14},
		{37,3196,CORRECTION_LEVEL_Q,1770,49,54,24,15},
		{37,3196,CORRECTION_LEVEL_Q,1770,10,55,25,15},
		{37,3196,CORRECTION_LEVEL_H,2100,24,45,15,15},
		{37,3196,CORRECTION_LEVEL_H,2100,46,46,16,15}},
	/* Version 38 */
	{
		{38,3362,CORRECTION_LEVEL_L,660,4,152,122,15},
		{38,3362,CORRECTION_LEVEL_L,660,18,153,123,15},
		{38,3362,CORRECTION_LEVEL_M,1260,13,74,46,14},
		{38,3362,CORRECTION_LEVEL_M,1260,32,75,47,14},
		{38,3362,CORRECTION_LEVEL_Q,1860,48,54,24,15},
		{38,3362,CORRECTION_LEVEL_Q,1860,14,55,25,15},
		{38,3362,CORRECTION_LEVEL_H,2220,42,45,15,15},
		{38,3362,CORRECTION_LEVEL_H,2220,32,46,16,15}},
	/* Version 39 */
	{
		{39,3532,CORRECTION_LEVEL_L,720,20,147,117,15},
		{39,3532,CORRECTION_LEVEL_L,720,4,148,118,15},
		{39,3532,CORRECTION_LEVEL_M,1316,40,75,47,14},
		{39,3532,CORRECTION_LEVEL_M,1316,7,76,48,14},
		{39,3532,CORRECTION_LEVEL_Q,1950,43,54,24,15},
		{39,3532,CORRECTION_LEVEL_Q,1950,22,55,25,15},
		{39,3532,CORRECTION_LEVEL_H,2310,10,45,15,15},
		{39,3532,CORRECTION_LEVEL_H,2310,67,46,16,15}},
	/* Version 40 */
	{	
		{40,3706,CORRECTION_LEVEL_L,750,19,148,118,15},
		{40,3706,CORRECTION_LEVEL_L,750,6,149,119,15},
		{40,3706,CORRECTION_LEVEL_M,1372,18,75,47,14},
		{40,3706,CORRECTION_LEVEL_M,1372,31,76,48,14},
		{40,3706,CORRECTION_LEVEL_Q,2040,34,54,24,15},
		{40,3706,CORRECTION_LEVEL_Q,2040,34,55,25,15},
		{40,3706,CORRECTION_LEVEL_H,2430,20,45,15,15},
		{40,3706,CORRECTION_LEVEL_H,2430,61,46,16,15}}};

	//column indexes in the capacity table
	private static int VERSION_INDEX = 0;
	/**
	 * From capacityTable rows only column 0 (version number, returned by the version search),
	 * column 2 (data codewords) and column 3 (data bits) are read; for version 1 L these are 19
	 * codewords and 152 bits.
	 */
	private static int CAP_DATA_CODEWORDS_INDEX = 2;
	private static int CAP_BIT_CAPACITY_INDEX = 3;
	
	//capacity table, for each Version and Correction level 
	/* Version, correction level, data codewords, data bits, followed by further capacity values */
	private int[][][] capacityTable = {
			/* Version 1 */	
			{{1,QRCode.CORRECTION_LEVEL_L,19,152,41,25,17,10},{1,QRCode.CORRECTION_LEVEL_M,16,128,34,20,14,8},
				{1,QRCode.CORRECTION_LEVEL_Q,13,104,27,16,11,7},{1,QRCode.CORRECTION_LEVEL_H,9,72,17,10,7,4}},
			/* Version 2 */
			{{2,QRCode.CORRECTION_LEVEL_L,34,272,77,47,32,20},{2,QRCode.CORRECTION_LEVEL_M,28,224,63,38,26,16},
				{2,QRCode.CORRECTION_LEVEL_Q,22,176,48,29,20,12},{2,QRCode.CORRECTION_LEVEL_H,16,128,34,20,14,8}},
			/* Version 3 */
			{{3,QRCode.CORRECTION_LEVEL_L,55,440,127,77,53,32},{3,QRCode.CORRECTION_LEVEL_M,44,352,101,61,42,26},
				{3,QRCode.CORRECTION_LEVEL_Q,34,272,77,47,32,20},{3,QRCode.CORRECTION_LEVEL_H,26,208,58,35,24,15}},
			/* Version 4 */
			{{4,QRCode.CORRECTION_LEVEL_L,80,640,187,114,78,48},{4,QRCode.CORRECTION_LEVEL_M,64,512,149,90,62,38},
				{4,QRCode.CORRECTION_LEVEL_Q,48,384,111,67,46,28},{4,QRCode.CORRECTION_LEVEL_H,36,288,82,50,34,21}},
			/* Version 5 */
			{{5,QRCode.CORRECTION_LEVEL_L,108,864,255,154,106,65},{5,QRCode.CORRECTION_LEVEL_M,86,688,202,122,84,52},
				{5,QRCode.CORRECTION_LEVEL_Q,62,496,144,87,60,37},{5,QRCode.CORRECTION_LEVEL_H,46,368,106,64,44,27}},
			/* Version 6 */
			{{6,QRCode.CORRECTION_LEVEL_L,136,1088,322,195,134,82},{6,QRCode.CORRECTION_LEVEL_M,108,864,255,154,106,65},
				{6,QRCode.CORRECTION_LEVEL_Q,76,608,178,108,74,45},{6,QRCode.CORRECTION_LEVEL_H,60,480,139,84,58,36}},
			/* Version 7 */
			{{7,QRCode.CORRECTION_LEVEL_L,156,1248,370,224,154,95},{7,QRCode.CORRECTION_LEVEL_M,124,992,293,178,122,75},
				{7,QRCode.CORRECTION_LEVEL_Q,88,704,207,125,86,53},{7,QRCode.CORRECTION_LEVEL_H,66,528,154,93,64,39}},
			/* Version 8 */
			{{8,QRCode.CORRECTION_LEVEL_L,194,1552,461,279,192,118},{8,QRCode.CORRECTION_LEVEL_M,154,1232,365,221,152,93},
				{8,QRCode.CORRECTION_LEVEL_Q,110,880,259,157,108,66},{8,QRCode.CORRECTION_LEVEL_H,86,688,202,122,84,52}},
			/* Version 9 */
			{{9,QRCode.CORRECTION_LEVEL_L,232,1856,552,335,230,141},{9,QRCode.CORRECTION_LEVEL_M,182,1456,432,262,180,111},
				{9,QRCode.CORRECTION_LEVEL_Q,132,1056,312,189,130,80},{9,QRCode.CORRECTION_LEVEL_H,100,800,235,143,98,60}},
			/* Version 10 */
			{{10,QRCode.CORRECTION_LEVEL_L,274,2192,652,395,271,167},{10,QRCode.CORRECTION_LEVEL_M,216,1728,513,311,213,131},
				{10,QRCode.CORRECTION_LEVEL_Q,154,1232,364,221,151,93},{10,QRCode.CORRECTION_LEVEL_H,122,976,288,174,119,74}},
			/* Version 11 */
			{{11,QRCode.CORRECTION_LEVEL_L,324,2592,772,468,321,198},{11,QRCode.CORRECTION_LEVEL_M,254,2032,604,366,251,155},
				{11,QRCode.CORRECTION_LEVEL_Q,180,1440,427,259,177,109},{11,QRCode.CORRECTION_LEVEL_H,140,1120,331,200,137,85}},
			/* Version 12 */	
			{{12,QRCode.CORRECTION_LEVEL_L,370,2960,883,535,367,226},{12,QRCode.CORRECTION_LEVEL_M,290,2320,691,419,287,177},
				{12,QRCode.CORRECTION_LEVEL_Q,206,1648,489,296,203,125},{12,QRCode.CORRECTION_LEVEL_H,158,1264,374,227,155,96}},
			/* Version 13 */
			{{13,QRCode.CORRECTION_LEVEL_L,428,3424,1022,619,425,262},{13,QRCode.CORRECTION_LEVEL_M,334,2672,796,483,331,204},
				{13,QRCode.CORRECTION_LEVEL_Q,244,1952,580,352,241,149},{13,QRCode.CORRECTION_LEVEL_H,180,1440,427,259,177,109}},
			/* Version 14 */
			{{14,QRCode.CORRECTION_LEVEL_L,461,3688,1101,667,458,282},{14,QRCode.CORRECTION_LEVEL_M,365,2920,871,528,362,223},
				{14,QRCode.CORRECTION_LEVEL_Q,261,2088,621,376,258,159},{14,QRCode.CORRECTION_LEVEL_H,197,1576,468,283,194,120}},
			/* Version 15 */
			{{15,QRCode.CORRECTION_LEVEL_L,523,4184,1250,758,520,320},{15,QRCode.CORRECTION_LEVEL_M,415,3320,991,600,412,254},
				{15,QRCode.CORRECTION_LEVEL_Q,295,2360,703,426,292,180},{15,QRCode.CORRECTION_LEVEL_H,223,1784,530,321,220,136}},
			/* Version 16 */
			{{16,QRCode.CORRECTION_LEVEL_L,589,4712,1408,854,586,361},{16,QRCode.CORRECTION_LEVEL_M,453,3624,1082,656,450,277},
				{16,QRCode.CORRECTION_LEVEL_Q,325,2600,775,470,322,198},{16,QRCode.CORRECTION_LEVEL_H,253,2024,602,365,250,154}},
			/* Version 17 */
			{{17,QRCode.CORRECTION_LEVEL_L,647,5176,1548,938,644,397},{17,QRCode.CORRECTION_LEVEL_M,507,4056,1212,734,504,310},
				{17,QRCode.CORRECTION_LEVEL_Q,367,2936,876,531,364,224},{17,QRCode.CORRECTION_LEVEL_H,283,2264,674,408,280,173}},
			/* Version 18 */
			{{18,QRCode.CORRECTION_LEVEL_L,721,5768,1725,1046,718,442},{18,QRCode.CORRECTION_LEVEL_M,563,4504,1346,816,560,345},
				{18,QRCode.CORRECTION_LEVEL_Q,397,3176,948,574,394,243},{18,QRCode.CORRECTION_LEVEL_H,313,2504,746,452,310,191}},
			/* Version 19 */
			{{19,QRCode.CORRECTION_LEVEL_L,795,6360,1903,1153,792,488},{19,QRCode.CORRECTION_LEVEL_M,627,5016,1500,909,624,384},
				{19,QRCode.CORRECTION_LEVEL_Q,445,3560,1063,644,442,272},{19,QRCode.CORRECTION_LEVEL_H,341,2728,813,493,338,208}},
			/* Version 20 */
			{{20,QRCode.CORRECTION_LEVEL_L,861,6888,2061,1249,858,528},{20,QRCode.CORRECTION_LEVEL_M,669,5352,1600,970,666,410},
				{20,QRCode.CORRECTION_LEVEL_Q,485,3880,1159,702,482,297},{20,QRCode.CORRECTION_LEVEL_H,385,3080,919,557,382,235}},
			/* Version 21 */
			{{21,QRCode.CORRECTION_LEVEL_L,932,7456,2232,1352,929,572},{21,QRCode.CORRECTION_LEVEL_M,714,5712,1708,1035,711,438},
				{21,QRCode.CORRECTION_LEVEL_Q,512,4096,1224,742,509,314},{21,QRCode.CORRECTION_LEVEL_H,406,3248,969,587,403,248}},
			/* Version 22 */
			{{22,QRCode.CORRECTION_LEVEL_L,1006,8048,2409,1460,1003,618},{22,QRCode.CORRECTION_LEVEL_M,782,6256,1872,1134,779,480},
				{22,QRCode.CORRECTION_LEVEL_Q,568,4544,1358,823,565,348},{22,QRCode.CORRECTION_LEVEL_H,442,3536,1056,640,439,270}},
			/* Version 23 */
			{{23,QRCode.CORRECTION_LEVEL_L,1094,8752,2620,1588,1091,672},{23,QRCode.CORRECTION_LEVEL_M,860,6880,2059,1248,857,528},
				{23,QRCode.CORRECTION_LEVEL_Q,614,4912,1468,890,611,376},{23,QRCode.CORRECTION_LEVEL_H,464,3712,1108,672,461,284}},
			/* Version 24 */
			{{24,QRCode.CORRECTION_LEVEL_L,1174,9392,2812,1704,1171,721},{24,QRCode.CORRECTION_LEVEL_M,914,7312,2188,1326,911,561}, 
				{24,QRCode.CORRECTION_LEVEL_Q,664,5312,1588,963,661,407},{24,QRCode.CORRECTION_LEVEL_H,514,4112,1228,744,511,315}},
			/* Version 25 */
			{{25,QRCode.CORRECTION_LEVEL_L,1276,10208,3057,1853,1273,784},{25,QRCode.CORRECTION_LEVEL_M,1000,8000,2395,1451,997,614}, 
				{25,QRCode.CORRECTION_LEVEL_Q,718,5744,1718,1041,715,440},{25,QRCode.CORRECTION_LEVEL_H,538,4304,1286,779,535,330}},
			/* Version 26 */
			{{26,QRCode.CORRECTION_LEVEL_L,1370,10960,3283,1990,1367,842},{26,QRCode.CORRECTION_LEVEL_M,1062,8496,2544,1542,1059,652}, 
				{26,QRCode.CORRECTION_LEVEL_Q,754,6032,1804,1094,751,462},{26,QRCode.CORRECTION_LEVEL_H,596,4768,1425,864,593,365}},
			/* Version 27 */
			{{27,QRCode.CORRECTION_LEVEL_L,1468,11744,3517,2132,1465,902},{27,QRCode.CORRECTION_LEVEL_M,1128,9024,2701,1637,1125,692}, 
				{27,QRCode.CORRECTION_LEVEL_Q,808,6464,1933,1172,805,496},{27,QRCode.CORRECTION_LEVEL_H,628,5024,1501,910,625,385}},
			/* Version 28 */
			{{28,QRCode.CORRECTION_LEVEL_L,1531,12248,3669,2223,1528,940},{28,QRCode.CORRECTION_LEVEL_M,1193,9544,2857,1732,1190,732}, 
				{28,QRCode.CORRECTION_LEVEL_Q,871,6968,2085,1263,868,534},{28,QRCode.CORRECTION_LEVEL_H,661,5288,1581,958,658,405}},
			/* Version 29 */
			{{29,QRCode.CORRECTION_LEVEL_L,1631,13048,3909,2369,1628,1002},{29,QRCode.CORRECTION_LEVEL_M,1267,10136,3035,1839,1264,778}, 
				{29,QRCode.CORRECTION_LEVEL_Q,911,7288,2181,1322,908,559},{29,QRCode.CORRECTION_LEVEL_H,701,5608,1677,1016,698,430}},
			/* Version 30 */
			{{30,QRCode.CORRECTION_LEVEL_L,1735,13880,4158,2520,1732,1066},{30,QRCode.CORRECTION_LEVEL_M,1373,10984,3289,1994,1370,843}, 
				{30,QRCode.CORRECTION_LEVEL_Q,985,7880,2358,1429,982,604},{30,QRCode.CORRECTION_LEVEL_H,745,5960,1782,1080,742,457}},
			/* Version 31 */
			{{31,QRCode.CORRECTION_LEVEL_L,1843,14744,4417,2677,1840,1132},{31,QRCode.CORRECTION_LEVEL_M,1455,11640,3486,2113,1452,894}, 
				{31,QRCode.CORRECTION_LEVEL_Q,1033,8264,2473,1499,1030,634},{31,QRCode.CORRECTION_LEVEL_H,793,6344,1897,1150,790,486}},
			/* Version 32 */
			{{32,QRCode.CORRECTION_LEVEL_L,1955,15640,4686,2840,1952,1201},{32,QRCode.CORRECTION_LEVEL_M,1541,12328,3693,2238,1538,947}, 
				{32,QRCode.CORRECTION_LEVEL_Q,1115,8920,2670,1618,1112,684},{32,QRCode.CORRECTION_LEVEL_H,845,6760,2022,1226,842,518}},
			/* Version 33 */
			{{33,QRCode.CORRECTION_LEVEL_L,2071,16568,4965,3009,2068,1273},{33,QRCode.CORRECTION_LEVEL_M,1631,13048,3909,2369,1628,1002}, 
				{33,QRCode.CORRECTION_LEVEL_Q,1171,9368,2805,1700,1168,719},{33,QRCode.CORRECTION_LEVEL_H,901,7208,2157,1307,898,553}},
			/* Version 34 */	
			{{34,QRCode.CORRECTION_LEVEL_L,2191,17528,5253,3183,2188,1347},{34,QRCode.CORRECTION_LEVEL_M,1725,13800,4134,2506,1722,1060}, 
				{34,QRCode.CORRECTION_LEVEL_Q,1231,9848,2949,1787,1228,756},{34,QRCode.CORRECTION_LEVEL_H,961,7688,2301,1394,958,590}},
			/* Version 35 */
			{{35,QRCode.CORRECTION_LEVEL_L,2306,18448,5529,3351,2303,1417},{35,QRCode.CORRECTION_LEVEL_M,1812,14496,4343,2632,1809,1113}, 
				{35,QRCode.CORRECTION_LEVEL_Q,1286,10288,3081,1867,1283,790},{35,QRCode.CORRECTION_LEVEL_H,986,7888,2361,1431,983,605}},
			/* Version 36 */
			{{36,QRCode.CORRECTION_LEVEL_L,2434,19472,5836,3537,2431,1496},{36,QRCode.CORRECTION_LEVEL_M,1914,15312,4588,2780,1911,1176}, 
				{36,QRCode.CORRECTION_LEVEL_Q,1354,10832,3244,1966,1351,832},{36,QRCode.CORRECTION_LEVEL_H,1054,8432,2524,1530,1051,647}},
			/* Version 37 */
			{{37,QRCode.CORRECTION_LEVEL_L,2566,20528,6153,3729,2563,1577},{37,QRCode.CORRECTION_LEVEL_M,1992,15936,4775,2894,1989,1224}, 
				{37,QRCode.CORRECTION_LEVEL_Q,1426,11408,3417,2071,1423,876},{37,QRCode.CORRECTION_LEVEL_H,1096,8768,2625,1591,1093,673}},
			/* Version 38 */
			{{38,QRCode.CORRECTION_LEVEL_L,2702,21616,6479,3927,2699,1661},{38,QRCode.CORRECTION_LEVEL_M,2102,16816,5039,3054,2099,1292}, 
				{38,QRCode.CORRECTION_LEVEL_Q,1502,12016,3599,2181,1499,923},{38,QRCode.CORRECTION_LEVEL_H,1142,9136,2735,1658,1139,701}},
			/* Version 39 */	
			{{39,QRCode.CORRECTION_LEVEL_L,2812,22496,6743,4087,2809,1729},{39,QRCode.CORRECTION_LEVEL_M,2216,17728,5313,3220,2213,1362}, 
			{39,QRCode.CORRECTION_LEVEL_Q,1582,12656,3791,2298,1579,972},{39,QRCode.CORRECTION_LEVEL_H,1222,9776,2927,1774,1219,750}},
			/* Version 40 */
			{{40,QRCode.CORRECTION_LEVEL_L,2956,23648,7089,4296,2953,1817},{40,QRCode.CORRECTION_LEVEL_M,2334,18672,5596,3391,2331,1435}, 
				{40,QRCode.CORRECTION_LEVEL_Q,1666,13328,3993,2420,1663,1024},{40,QRCode.CORRECTION_LEVEL_H,1276,10208,3057,1852,1273,784}}};

	/**
	 * Four-bit mode indicators written at the start of each part of the stream; MODE_ECI,
	 * MODE_FNC1_FIRST and MODE_FNC1_SECOND are written by the header steps in addEci and paint,
	 * the others by the encode methods.
	 */
	private static int MODE_NUMERIC = 1;
	private static int MODE_ALPHA = 2;
	private static int MODE_BYTE = 4;
	private static int MODE_KANJI = 8;
	private static int MODE_FNC1_FIRST = 5;
	private static int MODE_FNC1_SECOND = 9;
	private static int MODE_ECI = 7;
	/**
	 * Bit value passed to BitBuffer.append when adding terminator zeros and the zeros that reach
	 * the next byte boundary.
	 */
	protected static final int ZERO = 0;
	
	/**
	 * When non-null, paint encodes these values directly and ignores code and any tilde expansion;
	 * each entry is one character value, 0 to 255 for a byte or one whole two-byte Kanji value.
	 */
	protected int[] codeBinary = null;


	/**
	 * Finishes the data bit stream and turns it into the final codeword sequence for the given
	 * version and level index. Up to four terminator zeros and then zeros up to the next byte
	 * boundary are appended, both capped by the capacity left, then the stream is read back eight
	 * bits at a time and unused codewords are filled with alternating pad values. Any failure,
	 * including more bytes than the version holds, leaves unchanged through rethrowUnchecked.
	 */
	protected int[] createCodewords(BitBuffer bitlist, int version, int ec) {
		try{
			//filling the data
			int maxDataBits = capacityTable[version-1][ec][CAP_BIT_CAPACITY_INDEX]; //number of data bits
			// A stream that already fills or passes the capacity gets remainder 0, so neither
			// padding step below adds any bits.
			int remainder = maxDataBits - bitlist.length(); //number of bits left free in the symbol
			if(remainder<0)
				remainder = 0;
			// With 52 bits left all four zeros are written (100 becomes 104); with only 3 bits
			// left just 3 are written.
			int terminate = 4; //up to four terminator zeroes are added

			if (remainder<4)
				terminate = remainder;

			bitlist.append(ZERO, terminate); //filling terminator zeroes in the filling

			remainder -= terminate;
			terminate = 0;
			
			
			// Alignment to a whole byte: 104 bits is already aligned so nothing is added, while
			// 107 bits would get 5 zeros to reach 112, again limited by what remains.
			if (bitlist.length() % 8 !=0)
				terminate = 8 - bitlist.length() % 8; 
			if (remainder < terminate)
				terminate = remainder;

			bitlist.append(ZERO, terminate); //filling zeroes in filling to go up to next byte
			
			
			//calculate the total number of data bytes as assigned by the correction level
			int[] codes = new int[capacityTable[version-1][ec][CAP_DATA_CODEWORDS_INDEX]];
			// Number of whole bytes now in the stream; 104 bits give 13.
			int count = bitlist.length() / 8;

			// More bytes than the version's data codewords cannot be placed, so the build stops
			// here.
			if (codes.length < count)
				throw new Exception("Too many codewords ("+count+")"+" for version " + version);

			// load the data bytes themselves
			for (int n = 0; n < count; n++) 
				codes[n] = bitlist.nextBits(8);

			//short code shall be filled with bytes 0xEC and 0x11 alternatively
			int pad = 0xEC;
			// Pad codewords alternate starting with 0xEC: 13 data bytes in a 19-codeword symbol
			// are followed by EC 11 EC 11 EC 11.
			for (int n = count; n < codes.length; n++) {
				codes[n] = pad;
				if (pad == 0xEC)
					pad = 0x11; 
				else
					pad = 0xEC;
			}

			// offset walks through codes as the blocks take their data; size adds up data and EC
			// codewords for the interleaved output.
			int offset = 0;
			int size = 0;
			Vector dataBlocks = new Vector();
			Vector ecBlocks = new Vector();

			// A version has one or two rows per level; each matching row adds BLOCK_COUNT blocks
			// of the same shape, in table order, which fixes the block order used for
			// interleaving.
			for (int b = 0; b < eccBlockTable[version - 1].length; b++) {
				if (eccBlockTable[version - 1][b][LEVEL_INDEX] == ec) {

					for (int n = 0; n < eccBlockTable[version - 1][b][BLOCK_COUNT_INDEX]; n++) {
						// Sized one element larger than the block with the data at the front;
						// computeErrorCorrection gets the data length and EC length, and the check
						// codewords are read back from the positions right after the data.
						int[] data = new int[eccBlockTable[version - 1][b][BLOCK_LENGTH_INDEX] + 1];
	
						//fill the current block with data
						for (int i = 0; i < eccBlockTable[version - 1][b][DATA_LENGTH_INDEX]; i++)
							data[i] = codes[offset++];

						//error correction data computation
						int errorCLength = eccBlockTable[version - 1][b][BLOCK_LENGTH_INDEX] - eccBlockTable[version - 1][b][DATA_LENGTH_INDEX];
						// A new ReedSolomon is made for each block. Example: version 1 L has one
						// block of 26 codewords with 19 data, so errorCLength is 7.
						ReedSolomon rs = new ReedSolomon();
						rs.computeErrorCorrection(data,eccBlockTable[version - 1][b][DATA_LENGTH_INDEX],errorCLength);

						// Data and EC parts go into separate lists because the output puts every
						// data codeword before any EC codeword.
						int[] ecData = new int[eccBlockTable[version - 1][b][DATA_LENGTH_INDEX]];
						System.arraycopy(data, 0, ecData, 0, ecData.length);
						dataBlocks.addElement(ecData);
						size += ecData.length;

						ecData = new int[errorCLength];
						System.arraycopy(data,eccBlockTable[version - 1][b][DATA_LENGTH_INDEX],ecData,0, ecData.length);
						ecBlocks.addElement(ecData);
						size += ecData.length;
					}
				}
			}

			
			// replace the original bytes with interleaved blocks (first byte from first block, first byte from second block, etc.)
			int[] newCodes = new int[size];
			
			//offset is the position inside each data block
			offset = 0;
			// count2 is the write position in newCodes; each pass of the loop takes codeword
			// number offset from every block that still has one.
			int count2 = 0;
			boolean foundData = true;
			while(foundData)
			{
				foundData = false;
				for (int i = 0; i < dataBlocks.size(); i++) {
					int[] data = (int[]) dataBlocks.elementAt(i);
					// Blocks can differ in length: for version 5 Q the first two blocks hold 15
					// data codewords and the last two 16, so offsets 0 to 14 take from all four
					// and offset 15 only from the last two. The loop ends at the first offset that
					// no block reaches.
					if (offset < data.length) {
						//shorter blocks are skipped once exhausted
						newCodes[count2++] = data[offset];
						foundData = true;
					}
				}
				offset++;
			}

			// Same column-wise interleaving for the EC codewords; for version 5 Q both block
			// shapes have 18 EC codewords, so each pass takes one from every block.
			offset = 0;
			foundData = true;
			while(foundData)
			{
				//now fill the correction bytes
				foundData = false;
				for (int i = 0; i < ecBlocks.size(); i++) {
					int[] ecData = (int[]) ecBlocks.elementAt(i);
					if (offset < ecData.length) {
						newCodes[count2++] = ecData[offset];
						foundData = true;
					}
				}
				offset++;
			}

			// Holds data plus EC codewords of all blocks, e.g. 19 + 7 = 26 for version 1 L.
			return newCodes;
		}catch (Throwable e) {
			// rethrowUnchecked throws the caught object itself, so callers see the same exception
			// type without a wrapper, including the checked Exception from the capacity check; the
			// throw keyword only satisfies the compiler's return analysis.
			throw rethrowUnchecked(e);
		}
	}
	
	/**
	 * Adds the Character Set Assignment Number (ECI according ISO 18004)
	 */
	protected void addEci(BitBuffer bitlist) {
		// A negative eci means no ECI header; any value from 0 up writes the ECI mode indicator
		// followed by the assignment number in 8, 16 or 24 bits.
		if (eci > -1) {
			bitlist.append(MODE_ECI, 4);
			// The leading prefix bits give the length: 0 plus 7 bits up to 127, 10 plus 14 bits up
			// to 16383, 110 plus 21 bits above. Example: eci 26 appends 0111, then 0, then
			// 0011010.
			if (eci <= 127)
			{
				bitlist.append(0, 1);
				bitlist.append(eci, 7);
			}
			else if (eci <= 16383)
			{
				// eci 200 writes the prefix 10 followed by 200 in 14 bits, 16 bits in all.
				bitlist.append(2, 2);
				bitlist.append(eci, 14);				
			}
			else
			{
				bitlist.append(6, 3);
				bitlist.append(eci, 21);								
			}
		}
	}
	
	/**
	 * Adds the ModeIndicator and the ParityData for the SymbolSequence according to ISO 18004 if required.
	 */
	protected void addStructuredAppend(BitBuffer bitlist, int[] code) {
		// Structured append header: mode 3, then index and total count each stored minus one in
		// four bits, so both have to lie in 1 to 16 to fit; index 2 of 3 writes 0001 and then
		// 0010.
		if (this.structuredAppend) {
			bitlist.append(3, 4);
			bitlist.append(structuredAppendIndex-1, 4);
			bitlist.append(structuredAppendCounter-1, 4);
			// Parity is the XOR over the data values: single-byte values add their low eight bits,
			// Kanji values add their high and low byte separately. Example: values 0x41 and 0x42
			// give parity 0x03.
			int parity = 0;
			for (int i = 0; i < code.length; i++)
			{
				if (QRCode.isKanji(code[i]))
				{
					int top =code[i] >> 8;
					int bottom = code[i] & 255;
					parity = parity ^ (top & 255);
					parity = parity ^ (bottom & 255);
				}
				else
					parity ^= (code[i] & 255);
			}
			bitlist.append(parity, 8);
		}
	}

	//for each version and mode, calculate the number of bits required for the message length
	//(the first column of each row holds the highest version of that row)
	private static int charCountBits(int version, int mode) {
		// Rows cover versions 1-9, 10-26 and 27-40 and the column is the mode index the encode
		// methods pass: 1 numeric, 2 alphanumeric, 3 byte, 4 Kanji. Column 0 holds the row's
		// highest version and is not a bit count. Example: alphanumeric at version 10 uses 11
		// bits, numeric at version 27 uses 14.
		int[][] bits = { {9, 10, 9, 8, 8 },
		                 {26, 12, 11, 16, 10 }, 
		                 {40, 14, 13, 16, 12 } };
		
		// Any version up to 9, including 0 or negative values, falls into the first row.
		if (version <= 9)
			return bits[0][mode];
		if (version > 9 && version <= 26) 
			return bits[1][mode];
		return bits[2][mode];
	}

	private static boolean isNumeric(int c) {
		if (c < '0' || c > '9') 
			return false; 
		else 
			return true;
	}

	// return true if character is in the valid range for Kanji 
	// (not exact but good approximation) 
	private static boolean isKanji(int c)
	{
		// Accepts the two Shift JIS double-byte ranges 0x8140 to 0x9FFC and 0xE040 to 0xEBBF as
		// whole values, so a Kanji character has to arrive as one int, for example through
		// setCode(int[]); values made from string bytes are never in range.
		if ((c <= 0x9FFC && c >= 0x8140) || (c<=0xEBBF && c>=0xE040 ) )
			return true;
		return false;
	}

	private static boolean isSingleByte(int code) 
	{
		// Every value 0 to 255 counts, so digits and letters are single bytes too; callers pair
		// this with isAlphanumeric to mean a byte outside the alphanumeric set.
		if(code >=0 && code <= 255)
			return true;
		return false;
	}

	private static boolean isAlphanumeric(int c) {
		// The 45 characters of alphaTable: digits, upper-case letters, space and $ % * + - . / :;
		// lower-case letters are not in the set.
		if ((c >= 'A' && c<= 'Z') || (c >= '0' && c <= '9') || (c == ' ') || (c == '$') || (c == '%')
				|| (c == '*') || (c == '+') || (c == '-') || (c == '.') || (c == '/') || (c == ':'))
			return true;
		else
			return false;
	}
	
	//looks at the next max[0], max[1] or max[2] values (depending on the version) starting at offset and
	//returns the first value that does not fit the mode s, -2 if the end of the code is reached, -1 otherwise
	private int findViolation(int[] max, String s, int version, int[] code, int offset)
	{
		// Window length depends on the version group: max[0] below 9, max[2] above 26 and max[1]
		// otherwise, so version 9 uses the middle entry.
		int index;
		if(version < 9)
			index = max[0];
		else if(version > 26)
			index = max[2];
		else
			index = max[1];
		
		// Patterns: N digits, A alphanumeric, EA alphanumeric but not a digit, B any single byte,
		// EB single byte that is not alphanumeric, K Kanji. Example: values ABC1 with EA from
		// offset 0 and a window of 6 return '1' (49) found at position 3.
		for(int pos=offset; pos<offset+index;pos++)
		{
			// Reaching the end of the data before the window is full gives -2 even if every value
			// so far matched, so a run shorter than the window never counts as a match.
			if(pos>=code.length)
				return -2;
			
			int val = code[pos];
			if( (s.equals("B")) && !isSingleByte(val))
				return val;
			if( (s.equals("EB")) && (!isSingleByte(val) || isAlphanumeric(val)))
				return val;
			if( (s.equals("K")) && !isKanji(val))
				return val;
			if( (s.equals("A")) && !isAlphanumeric(val))
				return val;
			if( (s.equals("EA")) && (!isAlphanumeric(val) || isNumeric(val))) 
				return val;
			if( (s.equals("N")) && !isNumeric(val))
				return val;
		}
		
		// Reached only when the full window exists and every value in it fits the pattern.
		return -1;
	}
	/**
	 * Encodes the data as a sequence of segments in mixed modes, in two passes: the first loop
	 * labels every value with a mode in modes, the second writes one segment for each run of equal
	 * labels. The state variable mode carries the current choice from one value to the next;
	 * ENC_AUTO means the next value is judged afresh from its own class and a look-ahead window.
	 */
	protected void encodeAuto(int[] code, int version, BitBuffer bitlist) {
		
		//the encoding chosen for each character; ENC_AUTO means it still has to be chosen
		int mode = ENC_AUTO;
	    int offset = 0; 
	    int[] modes = new int[code.length];
	    while(offset<code.length)
	    {
	      // Decision for a fresh value. The tests are not exclusive, so a later match overrides an
	      // earlier one; a value matching none, such as a non-Kanji value above 255, raises
	      // EncodingException.
	      if(mode == ENC_AUTO)
	      {
	        boolean found = false;
	        if(isKanji(code[offset]))
	        {
	          mode = ENC_KANJI;
	          found = true;
	        }
	        if(isSingleByte(code[offset]) && !isAlphanumeric(code[offset]))
	        {
	          mode = ENC_BYTE;
	          found = true;
	        }
	        // A letter or symbol from the alphanumeric set starts alphanumeric mode unless the
	        // next 6, 7 or 8 values hold a single-byte value that breaks the EA pattern. Example
	        // at version 1: AB# finds '#' at position 2, so the segment starts in byte mode.
	        if(isAlphanumeric(code[offset]) && !isNumeric(code[offset]))
	        {
	          int j;
	          if((j = findViolation(new int[]{6,7,8},"EA",version,code,offset)) != -1 && j != -2 && isSingleByte(j))
	            mode = ENC_BYTE;
	          else
	            mode = ENC_ALPHA;
	          found = true;
	        }
	        if(isNumeric(code[offset]))
	        {
	          found = true;
	          int j;
	          // A digit starts byte mode if within 4 or 5 values a byte outside the alphanumeric
	          // set appears, alphanumeric mode if within 6 to 8 values a non-digit alphanumeric
	          // appears, and numeric mode otherwise. Example: 12A gives ALPHA, 123456 gives
	          // NUMERIC, and a short digit run that hits the end gets -2 and stays NUMERIC.
	          if((j = findViolation(new int[]{4,4,5},"N",version,code,offset)) != -1 && j != -2 && isSingleByte(j) && !isAlphanumeric(j))
	            mode = ENC_BYTE;
	          else
	          {
	            int k;
	            if((k = findViolation(new int[]{6,7,8},"N",version,code,offset)) != -1 && k != -2 && isAlphanumeric(k))
	              mode = ENC_ALPHA;
	            else
	              mode = ENC_NUMERIC;
	          }
	        }
	        if(!found)
	          throw new EncodingException("Cannot encode byte " + code[offset]);
	      }

	      // Each case labels the current value and moves offset forward, then looks at the next
	      // value to decide whether it continues the same mode.
	      switch(mode)
	      {
	        case ENC_ALPHA:
	        	modes[offset++] = ENC_ALPHA;
	        	if(offset < code.length)
	        	{
			        // From alphanumeric the run switches to Kanji, to byte for a byte outside the
			        // set, or to numeric only when the next 13, 15 or 17 values are all digits; a
			        // shorter digit run stays alphanumeric because digits belong to that set.
			        if(isKanji(code[offset]))
			        	mode = ENC_KANJI;
			        if(isSingleByte(code[offset]) && !isAlphanumeric(code[offset]))
			          mode = ENC_BYTE;
			        if(findViolation(new int[]{13,15,17},"N",version,code,offset) == -1)
			        	mode = ENC_NUMERIC;
	        	}
	        	break;
	        case ENC_BYTE:
	        	modes[offset++] = ENC_BYTE;
	        	if(offset < code.length)
	        	{
			        // From byte mode a Kanji value switches at once; otherwise a complete run of
			        // 6, 8 or 9 digits switches to numeric and a complete run of 11, 15 or 16
			        // non-digit alphanumerics switches to alphanumeric, and if neither window is
			        // complete the run stays in byte mode.
			        if(isKanji(code[offset]))
			        	mode = ENC_KANJI;
			        if(findViolation(new int[]{6,8,9},"N",version,code,offset) == -1)
			        	mode = ENC_NUMERIC;
			        if(findViolation(new int[]{11,15,16},"EA",version,code,offset) == -1)
			        	mode = ENC_ALPHA;
	        	}
	        	break;
	        case ENC_NUMERIC:
	        	modes[offset++] = ENC_NUMERIC;
	        	if(offset<code.length)
	        	{
	        		// Numeric mode ends at the first non-digit, which is classed directly without
	        		// any look-ahead.
	        		if(isKanji(code[offset]))
			        	mode = ENC_KANJI;
			        if(isSingleByte(code[offset]) && !isAlphanumeric(code[offset]))
			          mode = ENC_BYTE;
			        if(isAlphanumeric(code[offset]) && !isNumeric(code[offset]))
			          mode = ENC_ALPHA;
	        	}
	        	break;
	        case ENC_KANJI:
	        	modes[offset++] = ENC_KANJI;
		        // Each Kanji value is labelled on its own and the state goes back to ENC_AUTO;
		        // consecutive Kanji still end up in one segment because runLength merges equal
		        // labels in the second pass.
		        mode = ENC_AUTO;
		        break;
	        default:
	        	break;
	      } 
	    }
	   
	    // Second pass: runLength gives the number of equal labels from offset and each encoder
	    // returns the offset after the values it took. Example: labels A A N N N give an
	    // alphanumeric segment of 2 followed by a numeric segment of 3.
	    offset = 0;
	    while(offset<code.length)
	    {
	      switch(modes[offset])
	      {
	        case ENC_ALPHA:
	        	offset = encodeAlpha(code,offset,runLength(offset,modes,ENC_ALPHA),version,bitlist);
	        	break;
	        case ENC_BYTE:
	        	offset = encodeBytes(code,offset,runLength(offset,modes,ENC_BYTE),version,bitlist);
	        	break;
	        case ENC_NUMERIC:
	        	offset = encodeNumeric(code,offset,runLength(offset,modes,ENC_NUMERIC),version,bitlist);
	        	break;
	        case ENC_KANJI:
	        	offset = encodeKanji(code,offset,runLength(offset,modes,ENC_KANJI),version,bitlist);
	        	break;
	        default:
	        	break;
	      } 
	    }

	}

	//calculate the number of consecutive characters from offset that use the given mode
	private static int runLength(int offset, int[] modes, int type)
	{
	  // Counts forward from offset until a different label or the end; the result is 0 if
	  // modes[offset] itself differs.
	  int run = offset;

	  while(run<modes.length)
	  {
		  if(modes[run]!=type)
	      return run - offset;
	    run++;
	  }
	  
	  return run - offset;
	}
	/**
	 * Writes one numeric segment: indicator 0001, the digit count, then the digits in groups of
	 * three as 10-bit numbers, with a last group of two in 7 bits or of one in 4 bits. It stops
	 * early at a non-digit, and both the count field and the returned offset cover only the digits
	 * taken. Example: 12345 at version 1 takes 4 + 10 + 10 + 7 = 31 bits, with group values 123
	 * and 45.
	 */
	protected int encodeNumeric(int[] code, int offset, int count, int version, BitBuffer bitlist) {
		
		// make a string with the numeric part
		String s = "";
		int n = offset;
		while (n < count+offset) {
			if (!isNumeric(code[n])) 
				break;
			s += (char) code[n++];
		}
		
		bitlist.append(MODE_NUMERIC, 4); // add identifier for Numeric encoding
		bitlist.append(s.length(), charCountBits(version, 1));

		for (int i = 0; i < s.length(); i=i+3) {
			String s1 = "" + s.charAt(i);
			if (i + 1 < s.length())
				s1 += s.charAt(i+1);
			if (i + 2 < s.length())
				s1 += s.charAt(i+2);
			
			// Each group is parsed as a number, so leading zeros are kept only by the fixed width:
			// 007 becomes 7 written in 10 bits.
			int num = Integer.parseInt(s1);
			if(s1.length()==3)
				bitlist.append(num , 10);
			if(s1.length()==2)
				bitlist.append(num , 7);
			if(s1.length()==1)
				bitlist.append(num , 4);
		}
		
		return n;
	}

	// An alphabetic character's value can be obtained from the translation table
	private int alphaValue(char c) {
		// Linear search over the 45 table entries by one-character string; -1 for a character not
		// in the table, which encodeAlpha never passes since it stops at the first value outside
		// the set.
		String s = "" + c;
		for(int i=0;i<alphaTable.length;i++)
			if (alphaTable[i][0].equals(s))
				return Integer.parseInt(alphaTable[i][1]);

		return -1;
	}

	/**
	 * Writes one alphanumeric segment: indicator 0010, the character count, then pairs of table
	 * values combined as first*45+second in 11 bits and a lone last character in 6 bits. Example:
	 * AC- gives 10*45+12 = 462 in 11 bits, then 41 in 6 bits.
	 */
	protected int encodeAlpha(int[] code, int offset, int count, int version, BitBuffer bitlist) {
		// make a string with the Alphanumeric part
		String s = "";
		int n = offset;
		
		// Gathers at most count values and stops at the first one outside the alphanumeric set;
		// the returned offset points just past the last character written.
		while (n < count+offset) {
			if (!isAlphanumeric(code[n]))
				break;
			s += (char) code[n++];
		}
		
		bitlist.append(MODE_ALPHA, 4); // add identifier for Alphanumeric encoding
		bitlist.append(s.length(), charCountBits(version, 2));
		
		for (int i = 0; i < s.length(); i=i+2) {
			if (i + 1 < s.length())
				bitlist.append(alphaValue(s.charAt(i)) * 45 + alphaValue(s.charAt(i + 1)), 11);
			else
				bitlist.append(alphaValue(s.charAt(i)), 6);
		}
		
		System.out.println("AA= " + bitlist.buffer);
		return n;
	}

	/**
	 * Writes one byte segment: indicator 0100, the count in 8 bits for versions up to 9 and 16
	 * bits above, then each value in 8 bits. Unlike the other encoders it does not test the values
	 * and always takes exactly count of them.
	 */
	protected int encodeBytes(int[] code, int offset, int count, int version, BitBuffer bitlist) {
		bitlist.append(MODE_BYTE, 4); // add identifier for Byte encoding
		bitlist.append(count, charCountBits(version, 3));
	
		for (int i = offset; i < offset + count; i++) {
			bitlist.append(code[i],8);
		}
		
		offset += count;
	
		return offset;
	}

	
	/**
	 * Writes one Kanji segment of 13 bits per character: a value is rebased to the start of its
	 * range, then its high byte is multiplied by 0xC0 and its low byte added. Example: 0x935F -
	 * 0x8140 = 0x121F gives 0x12*0xC0 + 0x1F = 0xD9F; in the upper range 0xE4AA - 0xC140 = 0x236A
	 * gives 0x23*0xC0 + 0x6A = 0x1AAA.
	 */
	protected int encodeKanji(int[] code, int offset, int count, int version, BitBuffer bitlist) {
	    int[] nn = new int[count];
	    int n = 0;
	    int i = offset;
	    // Collects the leading Kanji values into nn; n is the number taken and is what the count
	    // field holds.
	    while (i < count + offset) {
	      if (!isKanji(code[i])) 
	      {
	    	  break;
	      }

	      nn[n] = code[i] ;
	      n++; 
	      i++;
	    }
		
	    bitlist.append(MODE_KANJI, 4); // add identifier for Kanji encoding
	    bitlist.append(n, charCountBits(version, 4));
	    
		// Slots of nn beyond n stay 0, which lies in neither range, so they add no bits.
		for (int j = 0; j < nn.length; j++) {
			if (nn[j] >= (char) 0x8140 && nn[j] <= (char) 0x9ffc) {
				int v = nn[j] - 0x8140;
				v = (int)Math.floor(v / 0x100) * 0xc0
					+ v % 0x100;
				bitlist.append(v, 13);
				
			}
			if (nn[j] >= (char) 0xe040 && nn[j] <= (char) 0xebbf) {
				int v = nn[j] - 0xc140;
				v = (int)Math.floor(v / 0x100) * 0xc0
					+ v % 0x100;
				bitlist.append(v, 13);
			}
		}
	    
		// Position just after the last Kanji value taken.
		return offset+n;
	}

	
	/**
	 * Moves the horizontal pen position by size in every case and paints a rectangle of height h
	 * only for a bar, leaving gaps in whatever is already there.
	 */
	protected void addBarWithHeight(Graphics g, int size, boolean isBar, int y, int h)
	{
		if (isBar)
		{
			g.setColor(barColor);
			g.fillRect(currentX,y,size,h);
		}
		currentX = currentX + size;
	}

	protected void paintCharWithHeight(Graphics g, String code, String textAspect, int y, int h)
	{
		// Walks both strings in step: a 'b' in code marks a bar and anything else a gap, and the
		// matching digit 1 to 8 in textAspect gives the width in modules; other aspect characters
		// draw nothing and do not move currentX. textAspect has to be at least as long as code.
		for(int i=0;i< code.length();i++)
		{
			char bar = code.charAt(i);
			char aspect = textAspect.charAt(i);

			if(aspect == '1') 
				addBarWithHeight(g,moduleSize,(bar=='b'),y,h);
			if(aspect == '2') 
				addBarWithHeight(g,moduleSize*2,(bar=='b'),y,h);
			if(aspect == '3') 
				addBarWithHeight(g,moduleSize*3,(bar=='b'),y,h);
			if(aspect == '4') 
				addBarWithHeight(g,moduleSize*4,(bar=='b'),y,h);
			if(aspect == '5') 
				addBarWithHeight(g,moduleSize*5,(bar=='b'),y,h);
			if(aspect == '6') 
				addBarWithHeight(g,moduleSize*6,(bar=='b'),y,h);
			if(aspect == '7') 
				addBarWithHeight(g,moduleSize*7,(bar=='b'),y,h);
			if(aspect == '8') 
				addBarWithHeight(g,moduleSize*8,(bar=='b'),y,h);
		}
	}
	
	public int getPreferredVersion() {
		return preferredVersion;
	}

	/**
	 * Starting version for the search in paint; with autoConfigurate off it is used as it is, and
	 * it has to lie in 1 to 40 to index the tables.
	 */
	public void setPreferredVersion(int preferredVersion) {
		this.preferredVersion = preferredVersion;
	}

	public String getCode() {
		return code;
	}

	/**
	 * Stores the text only; paint uses it when no int array was set through setCode(int[]), and
	 * the symbol is rebuilt only when redraw is true or the cached image is missing or resized.
	 */
	public void setCode(String code) {
		this.code = code;
	}
	
	public int getECI() {
		return eci;
	}

	/** Set the eci assignment number desired for the QR-code, use -1 not to include the eci assignment number in the QR-code */
	public void setECI(int eci) {
		// Takes effect at the next rebuild; see addEci for how many bits each range of values
		// takes.
		this.eci = eci;
	}

	public int[] getCodeBinary() {
		return codeBinary;
	}

	/**
	 * Overload taking raw values; a non-null array takes precedence over the string and bypasses
	 * tilde expansion, while null goes back to using the string.
	 */
	public void setCode(int[] codeBinary) {
		this.codeBinary = codeBinary;
	}
	
	public int getMargin() {
		return margin;
	}

	/**
	 * Pixel offset applied to both x and y of every module.
	 */
	public void setMargin(int margin) {
		this.margin = margin;
	}
	
	public int getEncoding() {
		return encoding;
	}

	/**
	 * One of the ENC_ constants; any other value makes paint write no data segment at all.
	 */
	public void setEncoding(int encoding) {
		this.encoding = encoding;
	}
	
	public Color getBackColor() {
		return backColor;
	}

	public void setBackColor(Color foreColor) {
		this.backColor = foreColor;
	}
	
	public Color getBarColor() {
		return barColor;
	}

	public void setBarColor(Color barColor) {
		this.barColor = barColor;
	}

	/**
	 * Overrides Component.getName, so a name set through setName is not returned.
	 */
	public String getName() {
		return "QRCode";
	}

	/**
	 * Get the size of a module
	 */
	public double getModuleSize() {
		// The int module size widened to double.
		return moduleSize;
	}

	/**
	 * Side length in pixels of one module, and the width unit for paintCharWithHeight.
	 */
	public void setModuleSize(int moduleSize) {
		this.moduleSize = moduleSize;
	}
	
		/**
	 * Sets the level of robustness
	 * 
	 * There are four levels available. Higher levels can recover from more errors but have smaller capacity.
	 *
	 * QRCode.CORRECTION_LEVEL_L (default)
	 * QRCode.CORRECTION_LEVEL_M 
	 * QRCode.CORRECTION_LEVEL_Q
	 * QRCode.CORRECTION_LEVEL_H
	 */
	public void setErrorCorrectionLevel(int level) {
		// Stored without a check; it is used as an index into capacityTable and has to be one of
		// the four CORRECTION_LEVEL values.
		correctionLevel = level;
	}
	
		
	public int getErrorCorrectionLevel() {
		return correctionLevel;
	}
	
	public boolean getProcessTilde() {
		return processTilde;
	}

	public void setProcessTilde(boolean processTilde) {
		// When true, paint expands ~~, ~dNNN and ~eNNNNNN sequences in the string before turning
		// it into bytes.
		this.processTilde = processTilde;
	}
	
	/**
	 * Return true if the symbol will be recomputed on the next paint.
	 */
	public boolean getRedraw() {
		return redraw;
	}

	/**
	 * Sets whether the symbol must be recomputed on the next paint.
	 * It is recomputed anyway when no buffered image is available.
	 */
	public void setRedraw(boolean r) {
		redraw = r;
	}
	
	public int getFnc1Mode() {
		return fnc1Mode;
	}

	public void setFnc1Mode(int fnc1) {
		// FNC1_MODE_FIRST writes indicator 0101 after the ECI header; FNC1_MODE_SECOND writes 1001
		// followed by the application indicator in 8 bits.
		this.fnc1Mode = fnc1;
	}
	
	public byte getApplicationIndicator() {
		return applicationIndicator;
	}

	public void setApplicationIndicator(byte ai) {
		// Written only when the FNC1 mode is FNC1_MODE_SECOND.
		this.applicationIndicator = ai;
	}
	
	public boolean getAutoConfigurate() {
		return autoConfigurate;
	}

	public void setAutoConfigurate(boolean aC) {
		// When false, paint skips the version search entirely, so no encoding is repeated with
		// wider count fields and createCodewords fails if the stream has more bytes than the
		// version holds.
		this.autoConfigurate = aC;
	}
	
	/**
	 Indicates whether to write multiple linked QR codes
	*/
	protected boolean structuredAppend = false;
	/**
	 * Total symbols in the chain; addStructuredAppend writes it minus one in four bits.
	 */
	protected int structuredAppendCounter = 1;
	protected int structuredAppendIndex = 1;
	
	public void setStructuredAppend(boolean structuredAppend) {
		this.structuredAppend = structuredAppend;
	}

	public boolean getStructuredAppend() {
		return structuredAppend;
	}
	
	/**
	 * The total number of QRCodes in the structured append chain
	 */
	public void setStructuredAppendCounter(int structuredAppendCounter) {
		this.structuredAppendCounter = structuredAppendCounter;
	}

	public int getStructuredAppendCounter() {
		return structuredAppendCounter;
	}
	
	/**
	 * This QRCode's index in the structured append chain (avoid using 0)
	 */
	public void setStructuredAppendIndex(int structuredAppendIndex) {
		this.structuredAppendIndex = structuredAppendIndex;
	}

	public int getStructuredAppendIndex() {
		return structuredAppendIndex;
	}
	
	
	/**
	* Updates component if changed
	*/
	public void paint(Graphics g) {
		
		// A cached image whose size no longer matches the component is dropped, which forces the
		// rebuild below.
		if (img !=null && (img.getWidth(null) != getSize().width || img.getHeight(null) != getSize().height) )
		{
			img = null;
		}
				
		if (img == null) redraw=true;

		if (redraw) {

			try {
				// Local copy, so tilde expansion never changes the stored code.
				String code = this.code;

				// Cleared on every rebuild and filled again only by expandTildes.
				this.controlChars = null;
				if (processTilde) code = expandTildes(code);
			    
				int[] codeBinary = this.codeBinary;
				if (codeBinary ==null) { 
					// String.getBytes uses the platform default charset; Java bytes are signed, so
					// values above 127 come back negative and are shifted into 0 to 255, e.g. -61
					// becomes 195.
					byte[] bytes = code.getBytes();
					codeBinary = new int[bytes.length];
					for(int i=0;i<bytes.length;i++) {
						codeBinary[i] = bytes[i];
						if (codeBinary[i] < 0) codeBinary[i] = 256+codeBinary[i];
					}
				}
				
				
				// The search starts at the preferred version and never goes below it; values under
				// 0 become 0.
				this.selectedVersion = preferredVersion;
				if (selectedVersion < 0)
					selectedVersion = 0;

				boolean capacityOK = false;
				BitBuffer bitBuffer = null;

				// Each pass builds the whole bit stream again because the width of every count
				// field depends on the version group chosen in the previous pass.
				while (!capacityOK) {
					bitBuffer = new BitBuffer();
	
					// Order inside the stream: structured append header, ECI header, FNC1
					// indicator, then the data segments.
					addStructuredAppend(bitBuffer, codeBinary);
					
					addEci(bitBuffer);
					
					if (fnc1Mode == QRCode.FNC1_MODE_FIRST) 
						bitBuffer.append(MODE_FNC1_FIRST, 4);
					
					if (fnc1Mode == QRCode.FNC1_MODE_SECOND) 
					{
						bitBuffer.append(MODE_FNC1_SECOND, 4);
						bitBuffer.append(applicationIndicator, 8);
					}
					
					// encodeAuto may split the data into several segments; the fixed modes write
					// one segment over all values.
					if (encoding == QRCode.ENC_AUTO) 
						encodeAuto(codeBinary, this.selectedVersion, bitBuffer);

					if (encoding == QRCode.ENC_NUMERIC)
						encodeNumeric(codeBinary, 0, codeBinary.length, this.selectedVersion, bitBuffer);
					
					if (encoding == QRCode.ENC_ALPHA)
						encodeAlpha(codeBinary, 0, codeBinary.length, this.selectedVersion, bitBuffer);
					
					if (encoding == QRCode.ENC_BYTE)
						encodeBytes(codeBinary, 0, codeBinary.length, this.selectedVersion, bitBuffer);

					if (encoding == QRCode.ENC_KANJI)
						encodeKanji(codeBinary, 0, codeBinary.length, this.selectedVersion, bitBuffer);

					// Version search inside the current count-width group: the first version whose
					// data codewords at the chosen level reach ceil(bits/8) wins. Example: 100
					// bits need 13 codewords, so version 1 at L with 19 codewords is chosen.
					if (autoConfigurate) 
					{
						// the character count length changes after versions 9 and 26, so the data is re-encoded there
						int version = selectedVersion;
						while (version <= 40) {
							if (capacityTable[version-1][correctionLevel][CAP_DATA_CODEWORDS_INDEX] >= Math.ceil(bitBuffer.length() / 8.0)) 
							{
								selectedVersion  = capacityTable[version-1][correctionLevel][VERSION_INDEX];
								capacityOK = true;
								break;
							}
							
							// Stops at the group's last version because any larger version needs
							// the stream encoded again with wider count fields.
							if(version == 9 || version==26)
								break;
							
							version++;
						}
					}
					else 
						capacityOK = true;
	
					// Moves to the first version of the next group and encodes again; from 27 up
					// the search runs to 40 and then gives up with an exception.
					if (capacityOK == false) {
						if (selectedVersion <= 9) 
							selectedVersion = 10;
						else if (selectedVersion <= 26) 
							selectedVersion = 27;
						else
							throw new Exception("Could not find any version to encode " + Math.ceil(bitBuffer.length() / 8) + " codewords");
					}
				}
				
				// Version and level are final here; the returned codewords already include
				// padding, error correction and interleaving.
				int[] codewords = createCodewords(bitBuffer, selectedVersion, correctionLevel);
				
				// The matrix side comes from versionTable column 1, e.g. 21 modules for version 1
				// and 25 for version 2.
				bitmap = new QRMatrix(versionTable[selectedVersion - 1][1], versionTable[selectedVersion - 1][1], selectedVersion);
				bitmap.setCodewords(codewords);
				bitmap.placeFormatInfo(getErrorCorrectionLevel());

			} catch (Exception e) {
				e.printStackTrace();
				return;
			}
	
			// Cleared before drawing so later paints only copy the cached image.
			redraw = false;
	
			try
			{
				// createImage can return null, for example while the component is not displayable;
				// drawing then goes straight to the given Graphics, nothing is cached and the next
				// paint rebuilds because img is null.
				img = createImage(getSize().width,getSize().height);
			}catch (Exception ex)
			{
				img = null;
			}
			
			Graphics g1 = g;
			if (img!=null)
				g1 = img.getGraphics();
			
			// The background covers the whole component, margins included, so only dark modules
			// need drawing afterwards.
			g1.setColor(backColor);
			g1.fillRect(0,0,getSize().width,getSize().height);
			
			for(int row=0;row<bitmap.getRows();row++)
			{
				for(int column=0;column<bitmap.getColumns();column++)
				{
					// The module at row r and column c is placed at x = margin + r*moduleSize and
					// y = margin + c*moduleSize; with margin 30 and size 4, row 2 column 5 starts
					// at (38, 50).
					int left = row*moduleSize;
					int top = column*moduleSize;
					
					boolean dark = QRMatrix.isDark(bitmap.get(row,column));
					if (dark) {
						g1.setColor(barColor);
						g1.fillRect(margin + left,margin + top,moduleSize,moduleSize);
					}
				}
			}
	    	
			// Update actual size
			currentX = margin + bitmap.getRows()*moduleSize;
			currentY = margin+ bitmap.getColumns()*moduleSize;
			
			Calendar cal = Calendar.getInstance();
	    	int millis = cal.get(Calendar.MILLISECOND);
		}
		
		// Copies the cached image on every call, including those that skipped the rebuild.
		if (img!=null)
			g.drawImage(img,0,0,null);
    }
	
	/**
	 * Return the x-position AFTER the end of the barcode
	*/
	public int getCurrentX() {
			return currentX;
	}
	
	/**
	 * Return the y-position AFTER the bottom of the barcode
	*/
	public int getCurrentY() {
		return currentY;
	}

	//this will return the string ascii codes from 0-255 with control characters expanded
	private String expandTildes(String orig)
	{
	  // Indexed by position in the expanded string; the original length is an upper bound because
	  // every sequence makes the text shorter.
	  controlChars = new int[orig.length()];
	  for(int k=0;k<controlChars.length;k++)
		  controlChars[k] = defaultControlChar;

	  int Len = orig.length();
	  String s = "";
	  int i = 0;
	  

	  while(i<Len)
	  {
	    char ch = orig.charAt(i);
	    if(ch=='~')
	    {
	      // A tilde as the last character has nothing after it and is dropped.
	      if(i<Len-1)
	      {
	        char next = orig.charAt(i + 1);
	        // ~~ yields one literal tilde, and the extra increment skips the second one.
	        if(next=='~')
	        {
	          s += '~';
	          i++;
	        }
	        else if(((next =='e') || (next =='E')) && (i<Len-8))
	        {
	          // ~e or ~E takes the six characters after the letter as a number, and a non-numeric
	          // value becomes 0. The sequence turns into one placeholder character 0 whose
	          // position stores the number in controlChars, e.g. ~e000026 gives 0 with 26 stored
	          // at that index.
	          String  num = orig.substring(i+2,i+8);
	          int value = 0;
	          try
	          {
	            value = new Integer(num).intValue();
	          }
	          catch(Exception e)
	          {
	            // not a number: keep 0
	          }
	          // Skips the letter and six digits; the loop's own increment then steps past the last
	          // digit, 8 characters in all.
	          i = i + 7;
	          s += "0";
	          controlChars[s.length()-1] = value;
	        }
	        else if(((next =='d') || (next =='D')) && (i<Len-4))
	        {
	          // ~d or ~D takes three characters as a decimal character value, capped at 255, and
	          // inserts that character; ~d065 inserts A and uses up five characters.
	          String  num = orig.substring(i+2,i+5);
	          int value = 0;
	          try
	          {
	            value = new Integer(num).intValue();
	          }
	          catch(Exception e)
	          {
	            // not a number: keep 0
	          }
	          if(value > 255)
	            value = 255;
	          s += (char)value;
	          i = i + 4;
	        }
	        //any other tilde sequence drops the tilde
	      }
	    }
	    else
	    {
	      // Characters outside tilde sequences are copied unchanged.
	      s += ch;
	    }
	    i++;
	  }
	  
	  return s;
	}

	//rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to the type parameter is unchecked and erased, so the original throwable is
		// thrown as it is, while the compiler infers T as RuntimeException at the call site and
		// asks for no throws clause.
		throw (T) thrown;
	}
		
}
