package co.ellazo.junkyard;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.InputStream;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Keeps a table of expected MD5 checksums for internal asset files and compares freshly computed
 * checksums against it. The table is a public, mutable field, so any entry added, changed or
 * removed elsewhere changes what checkFiles, assetValid and getAssetList see. Nothing is cached:
 * every check rereads the whole file.
 */
public class AssetValidator
{
	/**
	 * Database of MD5 checksums to verify all internal assets match the original
	 * content.
	 */
	public HashMap<String, String> fileMD5 = new HashMap<String, String>();
	
	/**
	 * Creates a checksum for the given file.
	 * @param filename To checksum
	 * @return Completed MD5 hash
	 * @throws Exception On error
	 */
	public byte[] createChecksum(String filename) throws Exception
	{
		// The path is resolved against the internal assets. A file that does not exist surfaces as
		// an exception here or from read(), and it propagates to the caller.
		FileHandle fh = Gdx.files.internal(filename);
		InputStream fis = fh.read();
		
		// The buffer size only bounds how much is held per read. The digest depends only on the
		// bytes fed in order, so a different size gives the same checksum.
		byte[] buffer = new byte[1024];
		// getInstance throws NoSuchAlgorithmException when the platform offers no MD5. It passes
		// out through "throws Exception", and both checking methods turn it into false.
		MessageDigest complete = MessageDigest.getInstance("MD5");
		int numRead;
		
		// The do-while runs the read at least once and ends only when read reports -1. An empty
		// file therefore passes through once with nothing added to the digest and still yields a
		// full 16-byte result.
		do
		{
			numRead = fis.read(buffer);
			
			// read returns -1 at end of stream. This guard keeps that -1 from ever reaching
			// update, where it would be used as a length.
			if(numRead > 0)
				complete.update(buffer, 0, numRead);
		}
		while(numRead != -1);
		
		fis.close();
		// The MessageDigest is local to this call, so every call starts from a fresh state. MD5
		// always yields 16 bytes here, whatever the file length.
		return complete.digest();
	}
	
	/**
	 * Obtains the MD5 checksum of the given file.
	 * @param filename To checksum
	 * @return Printable checksum
	 * @throws Exception On error
	 */
	public String getMD5Checksum(String filename) throws Exception
	{
		// The 16-byte digest becomes 32 hex characters, two per byte, in the order the digest
		// returns them.
		byte[] b = createChecksum(filename);
		String result = "";
		
		// Bytes are emitted in array order, so the first digest byte gives the first two
		// characters.
		for(int i=0;i<b.length;i++)
		{
			// The & 0xff turns the signed Java byte into 0..255, and adding 0x100 lifts that into
			// 256..511. That range always prints as three hex digits, so substring(1) drops the
			// leading "1" and every byte gives exactly two digits with any leading zero kept. For
			// byte 0x0A: 10 + 256 = 266, printed "10a", kept "0a". For byte -1: 255 + 256 = 511,
			// printed "1ff", kept "ff". Without the offset, 0x0A would print as "a" and the string
			// would no longer line up with the stored values. Without the mask, -1 + 256 = 255
			// prints "ff" and substring(1) would leave only "f".
			result += Integer.toString( ( b[i] & 0xff ) + 0x100, 16).substring(1);
		}
		return result;
		
	}
	
	/**
	 * Fills the table when the object is built. Each key is a path relative to the internal assets
	 * root, and each value is the lowercase hex MD5 that getMD5Checksum returns for that file. If
	 * a listed file's bytes change, its value here must change too, or both checkFiles and
	 * assetValid will report the file as invalid. Putting a key a second time keeps only the later
	 * value.
	 */
	public AssetValidator()
	{
		// Keys are compared with String.equals, so a path passed to assetValid must match a key
		// exactly, including case, slashes and extension.
		fileMD5.put("config/achievement.xml", "98f9e1202d1d6f6253dda0fb3a6876aa");
		fileMD5.put("config/boss.xml", "c32a277544c5619e00c2d9efbc5b528d");
		fileMD5.put("config/characters/1up.xml", "c03bcb871bd6d71d8e40c808d62f0dd9");
		fileMD5.put("config/characters/bird.xml", "cebd1c6aaa2650d9e028a741ec6b4fd8");
		fileMD5.put("config/characters/catnip.xml", "eec44cec924a91f36a6cb7baf9329282");
		fileMD5.put("config/characters/codger.xml", "d956d358024ea548b41401ae1dc046c1");
		fileMD5.put("config/characters/coin.xml", "ea001324d6e7f758c259f950afe34552");
		fileMD5.put("config/characters/exit.xml", "765e173ad22aaae45f1d01ae719612a1");
		fileMD5.put("config/characters/flute.xml", "d286bd60670e9bc805e9161c3c3a569d");
		fileMD5.put("config/characters/gopher.xml", "8aef6f6178f2e7c5def24242f479835e");
		fileMD5.put("config/characters/luiz.xml", "e5243402b3111bb04ee2ab46c70af65a");
		fileMD5.put("config/characters/max.xml", "baf6f4b6db6e9b3620572ddccff3b3b3");
		fileMD5.put("config/characters/rufus.xml", "a127694d17872103ea5ffb0eebc896be");
		fileMD5.put("config/characters/snake.xml", "12e92f77cec5a4b5fa862e4feeb82aae");
		fileMD5.put("config/characters/spot.xml", "d7968b5093c78d50973e8242d0b0657e");
		fileMD5.put("config/characters/squirrel.xml", "cc80437500ecea34f3c55198b74bb124");
		fileMD5.put("config/characters/teleport.xml", "0193405c1dce98e321c7b28e2b04bc78");
		fileMD5.put("config/characters/tom.xml", "4da014f0c57ae7dd35e8e357ab73b71e");
		fileMD5.put("config/characters/tom_2.xml", "b3f933af525375075c5847d675bfc280");
		fileMD5.put("config/characters/tom_3.xml", "15e7f8ad028c82f0d239992b95b62856");
		fileMD5.put("config/characters/trashpile1.xml", "6f20c5016ec8601dfcbe4eda8d42a963");
		fileMD5.put("config/characters/trashpile2.xml", "0336930388299b49fe08dbae66390e06");
		fileMD5.put("config/characters/trashpile3.xml", "d45c1f6e159d0606393ee9f276ccf2c5");
		fileMD5.put("config/characters/trashpile4.xml", "1d25dc4325ff176ec8104d96961433fc");
		fileMD5.put("config/characters/trashpile5.xml", "f6e2f398b95d87cae66479988eff9b56");
		fileMD5.put("config/characters/trashpile6.xml", "6fa70df784f70c0146da907dde3844f2");
		fileMD5.put("config/characters/trashpile7.xml", "bccede19ef9d6d4a4ae3851a764f3a2c");
		fileMD5.put("config/characters/trashpile8.xml", "444f453a19dea3c7ed7183fefbf0b0d2");
		fileMD5.put("config/characters/trashpile9.xml", "542f3c3fc27fa4cd89db97a3af4f1960");
		fileMD5.put("config/characters/treasure.xml", "c6b93fc3e37a5b1881f944895c5a5ffb");
		fileMD5.put("config/characters/treasure_easy.xml", "6e4b2194cecbfc092d2c3db42209968f");
		fileMD5.put("config/characters/umbrella.xml", "fa866bd164dd525962e41da3e884944c");
		fileMD5.put("config/complete.xml", "745a8a395673b980815b08d51efeee90");
		fileMD5.put("config/demo/demo001.xml", "83717b50095ad3859061d6f7298455b5");
		fileMD5.put("config/demo/demo002.xml", "ce02532170f5453994d797e18adfed71");
		fileMD5.put("config/demo/demo006.xml", "44d3c9eb9a4d158484d7439263d814b3");
		fileMD5.put("config/demo/demo007.xml", "07b2d5f4cb4287f29c4915301d9a6646");
		fileMD5.put("config/demo/solution001.xml", "d978f95957160f6fa023e189da9490c1");
		fileMD5.put("config/demo/solution002.xml", "73f032d9c950c7410c06ad11aacabfe8");
		fileMD5.put("config/demo/solution006.xml", "6f40ff29bd84785787fc26d1d90a1507");
		fileMD5.put("config/demo/solution007.xml", "cdcd0fdbbfe5d9582717030d1a828480");
		fileMD5.put("config/endstage.xml", "49059c0e433b9f835b1f715440e9ca7b");
		fileMD5.put("config/global.xml", "ac21b2250066734c06a76aa092ff544c");
		fileMD5.put("config/interface.xml", "78b55a0b5123b7468710771eff083c9e");
		fileMD5.put("config/levgen.xml", "21ac8f3acc9faf8d3f9fbda7bf6b968c");
		fileMD5.put("config/score.dat", "e6a6c07fdb06f7bf1eb7047f8ebbeb51");
		fileMD5.put("config/zoom.xml", "1d732d8081be96b12cf8a5ff54da0285");
		fileMD5.put("sprites/64x64/1up.png", "fd7e1c82bbcb12c823904e3a5f0f98ef");
		fileMD5.put("sprites/64x64/ad1.png", "98b5f15a75d3c45790ebf7a8d84559aa");
		fileMD5.put("sprites/64x64/ad2.png", "cd0d3430e7a4f9dfb829c0d3cfeec9d9");
		fileMD5.put("sprites/64x64/ad3.png", "0a341056cd6eba00acb52cc393395828");
		fileMD5.put("sprites/64x64/ad4.png", "f4f13a52fda6d2daa63f9fa76efc417b");
		fileMD5.put("sprites/64x64/ad5.png", "1cb272d2537b46a2e0b72481a9c15566");
		fileMD5.put("sprites/64x64/ad6.png", "5f95c236e91a67c7d5b2bdf6feb71f0f");
		fileMD5.put("sprites/64x64/april.png", "8211fa9a4a9f76e95470529c420139bc");
		fileMD5.put("sprites/64x64/backdrop0_texture.png", "2bd2ecf8aa7f74e6dfeffe2dd9bd457b");
		fileMD5.put("sprites/64x64/backdrop0_texture2.png", "6135481dc33e8b2915d48843e24e882d");
		fileMD5.put("sprites/64x64/backdrop0_texture3.png", "7883d18c8a0549998673b7227d9708d8");
		fileMD5.put("sprites/64x64/backdrop0_texture4.png", "70e7b584ba51c86cfea5e0829642e711");
		fileMD5.put("sprites/64x64/backdrop0_texture5.png", "d52659d17a8554070b78d2ac42938aab");
		fileMD5.put("sprites/64x64/backdrop0_texture6.png", "835bdb0ffd10f469eecb36756b40da38");
		fileMD5.put("sprites/64x64/backdrop1_texture.png", "b8ebc1d6c5236b9d37ad36f41c9d748b");
		fileMD5.put("sprites/64x64/backdrop1_texture2.png", "6940846ef0a2757a7857a24817ec8aae");
		fileMD5.put("sprites/64x64/backdrop1_texture3.png", "2a777612f5063160a9ed74a87549e36e");
		fileMD5.put("sprites/64x64/backdrop1_texture4.png", "d97bff2b077b74eb1b2a4b0b1cd32f3c");
		fileMD5.put("sprites/64x64/backdrop2_texture.png", "3f56b3ef41574610bf48aff1f1d73eaf");
		fileMD5.put("sprites/64x64/backdrop2_texture2.png", "42a2a1c446466a08f690ca16d772ed6d");
		fileMD5.put("sprites/64x64/backdrop2_texture3.png", "6b55fc771f06dbb8e2f22ba6139e337c");
		fileMD5.put("sprites/64x64/backdrop2_texture4.png", "3273a0a07e6201c6e47e20107878d31a");
		fileMD5.put("sprites/64x64/backdrop2_texture5.png", "e36ba21bcaa060eb1960a4894c90096e");
		fileMD5.put("sprites/64x64/bird1.png", "8c94f22cecb1c9b7cf8a3d97fb949426");
		fileMD5.put("sprites/64x64/bird2.png", "47c4e0417fe4ec4319e9f8d89257cb01");
		fileMD5.put("sprites/64x64/birddance1.png", "4cf59cc17c4731eeedf2e7225f7ff09a");
		fileMD5.put("sprites/64x64/birddance2.png", "6e7da7fc03472766f636dbb2788a3fa6");
		fileMD5.put("sprites/64x64/black.jpg", "7264a8b4ac9ee39878133584647d4b90");
		fileMD5.put("sprites/64x64/blank.png", "d2d7dbf9f4cb5fc1cec31e4d10d122eb");
		fileMD5.put("sprites/64x64/catnip.png", "90f2e79c42686fbf77302f9937d9b791");
		fileMD5.put("sprites/64x64/codger1.png", "e60f9c13f9c421b6a515d6a58f1d073f");
		fileMD5.put("sprites/64x64/codger2.png", "7c9ad2f0ed68fe3f19b00a164607bd88");
		fileMD5.put("sprites/64x64/codgerattackfrenzy1.png", "b3e317780773b7be62a6654a9b03c281");
		fileMD5.put("sprites/64x64/codgerattackfrenzy2.png", "3c70f50cf65bbd0147d0b00ffb6d586d");
		fileMD5.put("sprites/64x64/codgerattackfrenzy3.png", "e397b18957841e152bbbd04a9998e388");
		fileMD5.put("sprites/64x64/codgerattackfrenzy4.png", "39caf5e78ed63934c15631527af22659");
		fileMD5.put("sprites/64x64/codgerattackpile1.png", "2e072436880dd81f6fe099a5ee3810e6");
		fileMD5.put("sprites/64x64/codgerattackpile2.png", "858aae65f6181d1a4221db8dbd46c2fd");
		fileMD5.put("sprites/64x64/codgerattackpile3.png", "0506743400c6ba4068ffd3ad7872566e");
		fileMD5.put("sprites/64x64/codgerattackpile4.png", "17a10d49198096decb8e3bd99293d567");
		fileMD5.put("sprites/64x64/codgerfight1.png", "bd91eec3f23d44603bf66702c295303f");
		fileMD5.put("sprites/64x64/codgerfight2.png", "499570d45865dedc163d08ef9b61414d");
		fileMD5.put("sprites/64x64/codgerfight3.png", "1dc04b8a22ce579ed6e686d22ab09f91");
		fileMD5.put("sprites/64x64/codgerfight4.png", "44ab475bb8666dd90170e82b1d6bbe4e");
		fileMD5.put("sprites/64x64/codgerfrenzy1.png", "71f3718e53a7b9093bda4e93cda335be");
		fileMD5.put("sprites/64x64/codgerfrenzy2.png", "48086de388f712467a9128dcc35d66cb");
		fileMD5.put("sprites/64x64/exitbutton.png", "0e2d6d3debaffce48f444e9cade8d92c");
		fileMD5.put("sprites/64x64/exithole.png", "bf522ef27757df5acb5b19d2e6f845bd");
		fileMD5.put("sprites/64x64/fattom.png", "b5fc2fe78a0595a67049a5802c6caaf0");
		fileMD5.put("sprites/64x64/fence.png", "75fc918a67355c6d667f4f14ce63fcc2");
		fileMD5.put("sprites/64x64/fight1.png", "52947aad36bff8f165a50c2249a74f1c");
		fileMD5.put("sprites/64x64/fight2.png", "91adcd0a066a8393a9897201917c80fe");
		fileMD5.put("sprites/64x64/fight3.png", "3adf83f77d706cdfaeb747cdba4be47f");
		fileMD5.put("sprites/64x64/fight4.png", "65bda2b15070f01ad60a9c21b33b1568");
		fileMD5.put("sprites/64x64/goldentom.png", "73e68fdf376f3dd5d1cb14d039c72c70");
		fileMD5.put("sprites/64x64/gopher.png", "05ab5787baf810b1969b78b4487c95a8");
		fileMD5.put("sprites/64x64/greentick.png", "be30a74e4d3185c00da213e16b803a8d");
		fileMD5.put("sprites/64x64/hand1.png", "42dff4a52abdf5619f51cbb29295db28");
		fileMD5.put("sprites/64x64/hand2.png", "160f7837ef3dc612cd424866627a7a89");
		fileMD5.put("sprites/64x64/helpbutton.png", "e92fff92d62b360990d62a518eacff44");
		fileMD5.put("sprites/64x64/howtoplay.jpg", "84e05676ff9e3686d9c08e6e2dad3a46");
		fileMD5.put("sprites/64x64/junk1.png", "5be510a5b05e02db2ff40b5742d12def");
		fileMD5.put("sprites/64x64/junk2-1.png", "073b5e4e9255136a4b33f7440d518011");
		fileMD5.put("sprites/64x64/junk2-2.png", "827d186b5fba76e2d9ec86484eea6094");
		fileMD5.put("sprites/64x64/junk2-3.png", "555cc080697941b2dcb548e4a327d5f6");
		fileMD5.put("sprites/64x64/junk2-4.png", "324503dcd92b72858ec5ac694ac4c3c6");
		fileMD5.put("sprites/64x64/junk2-5.png", "b801b15c37886a20c7f880da8a00b67f");
		fileMD5.put("sprites/64x64/junk2-6.png", "d429456feebc1135dabaa2bd2c4771c6");
		fileMD5.put("sprites/64x64/junk2-7.png", "3ed9fbe4527adaf7c6e49405f7faeed7");
		fileMD5.put("sprites/64x64/junk2-8.png", "6799b6ccf0b0680fc92b9f042644c66c");
		fileMD5.put("sprites/64x64/junk2-9.png", "f66a3331dd8f7386292575cd4d410fe0");
		fileMD5.put("sprites/64x64/junk2.png", "32c0ae54f914457136f6f947b264f75c");
		fileMD5.put("sprites/64x64/junk3.png", "65ad561d93695ea840b4237e7336c3f7");
		fileMD5.put("sprites/64x64/junk4.png", "e2a068731ad24b9fd202d2f3724b3167");
		fileMD5.put("sprites/64x64/junk5.png", "4a06d6c111eae8a4d5c9053863e5f27c");
		fileMD5.put("sprites/64x64/junk6.png", "42ec63043f349ca100820d28443d62ae");
		fileMD5.put("sprites/64x64/junk7.png", "efa09fc5787c9a48cc619b724158867c");
		fileMD5.put("sprites/64x64/junk8.png", "08e741e2c930ce3da19185d8d52f8e75");
		fileMD5.put("sprites/64x64/junk9.png", "38a82d37b06259b5d0e94c31f26a842b");
		fileMD5.put("sprites/64x64/junkattack1.png", "849c08cba756c891da9ce1b24a09a247");
		fileMD5.put("sprites/64x64/junkattack2.png", "dec82134c48ae6128f7cc67b062004e7");
		fileMD5.put("sprites/64x64/junkattack3.png", "8477b9a11612f3e5468d71ab3b75016c");
		fileMD5.put("sprites/64x64/junkattack4.png", "adc3bf1e95e195711055e069089edeb0");
		fileMD5.put("sprites/64x64/leftarrow.png", "534f67b0ce0bda7e0039fe1e2b595716");
		fileMD5.put("sprites/64x64/levelbg.png", "4c059121c5325b0777c1b85990e3311c");
		fileMD5.put("sprites/64x64/levelbutton.png", "4277ec3b9eaba36b2dfbd2ef38fbeeee");
		fileMD5.put("sprites/64x64/lock.png", "e596c77e414878d49c619a6c90ff3cf6");
		fileMD5.put("sprites/64x64/logosplash1.png", "28b2ea8add426a192eac455c3d86998e");
		fileMD5.put("sprites/64x64/logosplash2.png", "4254b879f58417735dfaa68ef63b88e9");
		fileMD5.put("sprites/64x64/luiz1.png", "850e0399e5acf87a4703e53df553e166");
		fileMD5.put("sprites/64x64/luiz2.png", "c3208b1f3361c9a8f7ed771321fc06a9");
		fileMD5.put("sprites/64x64/luizattackfrenzy1.png", "919d44f12dc9e28022f52aa3f47f69b1");
		fileMD5.put("sprites/64x64/luizattackfrenzy2.png", "5936069cccc0df752d4d937e12335767");
		fileMD5.put("sprites/64x64/luizattackfrenzy3.png", "6848ea47ec00b7b48d13044fe5446f0c");
		fileMD5.put("sprites/64x64/luizattackfrenzy4.png", "58cb846bdf11f2bcb33fbb997024bedc");
		fileMD5.put("sprites/64x64/luizattackpile1.png", "43297eef3c25e7b8cde1a2635791f9ce");
		fileMD5.put("sprites/64x64/luizattackpile2.png", "cbd4bd1a8a74f2873060167baec82b36");
		fileMD5.put("sprites/64x64/luizattackpile3.png", "f2e45f16cebca0b3c5ae903e4380c471");
		fileMD5.put("sprites/64x64/luizattackpile4.png", "a6badd6db9980fb309d2dd76f08a8e24");
		fileMD5.put("sprites/64x64/luizfight1.png", "9a46ebc48f1e2cc6c1e7d15a2deb6ce9");
		fileMD5.put("sprites/64x64/luizfight2.png", "dd161f12b4b6432b2c29f33e4348cf57");
		fileMD5.put("sprites/64x64/luizfight3.png", "607534688b8908bca2da53c446a62f41");
		fileMD5.put("sprites/64x64/luizfight4.png", "62a7307137ead71a7271ea20f9f22451");
		fileMD5.put("sprites/64x64/luizfrenzy1.png", "d903c4d621a1aefa8e26ffc39c8918c1");
		fileMD5.put("sprites/64x64/luizfrenzy2.png", "2db1646fdd1144eaa0ba2573f1785fcc");
		fileMD5.put("sprites/64x64/max1.png", "02f656a5671be265e6e55db0fdf751fc");
		fileMD5.put("sprites/64x64/max2.png", "3865ed41ae73de0fd17b06989a9f5a4e");
		fileMD5.put("sprites/64x64/maxattackfrenzy1.png", "76595d4bb458cb0d4087b159c975d534");
		fileMD5.put("sprites/64x64/maxattackfrenzy2.png", "e91e5feb06a39bdd0ed14026904855b6");
		fileMD5.put("sprites/64x64/maxattackfrenzy3.png", "18f1496e21d75f280c0de04dd58355ae");
		fileMD5.put("sprites/64x64/maxattackfrenzy4.png", "a0054875c411bed474329ec3acb74b6f");
		fileMD5.put("sprites/64x64/maxattackpile1.png", "71308057e1c2893ff45b7f8136166b60");
		fileMD5.put("sprites/64x64/maxattackpile2.png", "d865a17615c253531c1aeaa0045c1bb5");
		fileMD5.put("sprites/64x64/maxattackpile3.png", "c48964674d4114acb6cbc066b90bc98a");
		fileMD5.put("sprites/64x64/maxattackpile4.png", "926f44036e17c16b5198fd582d64f6c3");
		fileMD5.put("sprites/64x64/maxfight1.png", "a70004f854d1610eedff738c0a084613");
		fileMD5.put("sprites/64x64/maxfight2.png", "face8796a4f898cfd4d4719e24a93b39");
		fileMD5.put("sprites/64x64/maxfight3.png", "196996949cba84930b99eb77bc121857");
		fileMD5.put("sprites/64x64/maxfight4.png", "78140af7653774bfd5d52ed93bccb696");
		fileMD5.put("sprites/64x64/maxfrenzy1.png", "e3af8d93921d416f2b5b3933c76193f9");
		fileMD5.put("sprites/64x64/maxfrenzy2.png", "c8339bf1aab36c6243424412af635430");
		fileMD5.put("sprites/64x64/melody.png", "b8842bb1edae65536a44cdfe4d9a918f");
		fileMD5.put("sprites/64x64/musicon-mute.png", "2b35e6a7630674d4e715db09ba1658aa");
		fileMD5.put("sprites/64x64/musicon.png", "d11d8ee30af1700ed3e1d127528b6364");
		fileMD5.put("sprites/64x64/noexit.png", "d70f4c2178042fcd18a07c2594a5647b");
		fileMD5.put("sprites/64x64/norestartbutton.png", "43ba6d6ccf67c947c4be730ec9d9b954");
		fileMD5.put("sprites/64x64/pawsbutton.png", "87f6a52ac21981078b0d078fe72de3a0");
		fileMD5.put("sprites/64x64/pipeofpeace.png", "4c8170766a5813c9a36debcb8ae1cf8d");
		fileMD5.put("sprites/64x64/playbutton.png", "38f99c0873d6a70d08658acbf3fbbc6c");
		fileMD5.put("sprites/64x64/powerup.png", "24874f4b8e57e22bb0d07843e2025edf");
		fileMD5.put("sprites/64x64/redx.png", "0cb405d029b2b3b0ac6b73a3a11ec605");
		fileMD5.put("sprites/64x64/restartbutton.png", "2581970a077c9e31bf44eb60615c7d40");
		fileMD5.put("sprites/64x64/rewind.png", "146e7f83f9136759ef7c77ee3de39e90");
		fileMD5.put("sprites/64x64/rufus.jpg", "dedeea27fa38d34ca5ac848523ae9b86");
		fileMD5.put("sprites/64x64/rufus1.png", "642d5ead29a507e84e7fd08cb50a2728");
		fileMD5.put("sprites/64x64/rufus2.png", "a5be259475a38e53c1b402762e0fe451");
		fileMD5.put("sprites/64x64/rufusattackfrenzy1.png", "fcc9dcca5892bacab5ed52a9f62e8cff");
		fileMD5.put("sprites/64x64/rufusattackfrenzy2.png", "3e8925e7594cd813dc6c52a4f7915ee2");
		fileMD5.put("sprites/64x64/rufusattackfrenzy3.png", "e4a94949ccdfa34f1dfe4f785fe7ab4a");
		fileMD5.put("sprites/64x64/rufusattackfrenzy4.png", "14c082e56bea129923844558f6dff4a9");
		fileMD5.put("sprites/64x64/rufusattackpile1.png", "6933c238719b1b55f3d1f9a44fd6ea46");
		fileMD5.put("sprites/64x64/rufusattackpile2.png", "634a0da76c676b718878d449fc6917b8");
		fileMD5.put("sprites/64x64/rufusattackpile3.png", "b333e911cb46503803f324f4ccaffd35");
		fileMD5.put("sprites/64x64/rufusattackpile4.png", "0d673da4693dc2eb5a13a0f339fa4a7f");
		fileMD5.put("sprites/64x64/rufusfight1.png", "76e60de006663c19c6d8aa882d62eaf4");
		fileMD5.put("sprites/64x64/rufusfight2.png", "e97321bdf0c6241417fac473f9ef12bb");
		fileMD5.put("sprites/64x64/rufusfight3.png", "b5b79b5cabf27fffeb267cfaa9cb277c");
		fileMD5.put("sprites/64x64/rufusfight4.png", "b71ab24d9bfb96b20bde47a6f2d465c7");
		fileMD5.put("sprites/64x64/rufusfrenzy1.png", "1f6ee52a63cb633cf796508ff70c86ce");
		fileMD5.put("sprites/64x64/rufusfrenzy2.png", "f31113827b8e6e492e39564de1f4e829");
		fileMD5.put("sprites/64x64/snake1.png", "56f46c415def929d51d53fb9fd098de8");
		fileMD5.put("sprites/64x64/snake2.png", "01ca8ddfaaa7294a8241102ceae0827d");
		fileMD5.put("sprites/64x64/splash1.png", "82d84d53393f3a9d6c45b902ce17f596");
		fileMD5.put("sprites/64x64/splash2.png", "3da61fcd7a08b1c9e9cae81073890e95");
		fileMD5.put("sprites/64x64/splash3.png", "b44a9fac2eb70a8fc8b12606dc1c55c7");
		fileMD5.put("sprites/64x64/spot1.png", "b0d3afa2f75758a3e2739f405b1f2079");
		fileMD5.put("sprites/64x64/spot2.png", "917524171d5baab964717abf114a5e2d");
		fileMD5.put("sprites/64x64/spoticon.png", "6a0f2d7e0ce88b1126068c526005554b");
		fileMD5.put("sprites/64x64/squirrel1.png", "3df88223a31b730a74c91c946aad62fc");
		fileMD5.put("sprites/64x64/squirrel2.png", "eff069682d7f3d79ff62398704f308fe");
		fileMD5.put("sprites/64x64/teleport.png", "14c6381af3f4593bde32ad18fdf31f64");
		fileMD5.put("sprites/64x64/tom-beat.png", "b1dedb4174f4780a414f7281b178cbad");
		fileMD5.put("sprites/64x64/tom-coin.png", "409700385ef6826e0ff02058d392c239");
		fileMD5.put("sprites/64x64/tom1.png", "846a128c53dd0aac4ec943e00a40b79e");
		fileMD5.put("sprites/64x64/tom2.png", "2c7af8a3f753921cbc871e6d0d0636ac");
		fileMD5.put("sprites/64x64/tombeat.png", "d141174bcf3fd565299a309b90cca7ca");
		fileMD5.put("sprites/64x64/tomcatnip1.png", "7bccd7d396fd2a2c2fad9801345e4a5c");
		fileMD5.put("sprites/64x64/tomcatnip2.png", "0a07c96847cda4bc4fedbe34be552d85");
		fileMD5.put("sprites/64x64/tomexit1.png", "c92f6d543b2852f7f84707e1c00e7736");
		fileMD5.put("sprites/64x64/tomexit10.png", "8366f09276448684b814b7c690f937d3");
		fileMD5.put("sprites/64x64/tomexit11.png", "9c48b19bec02f91f760bf97d05a125f6");
		fileMD5.put("sprites/64x64/tomexit12.png", "9463a010686ea1b4d96084088a8df046");
		fileMD5.put("sprites/64x64/tomexit2.png", "1c349b609a3229f56d5fa4264fec1c4f");
		fileMD5.put("sprites/64x64/tomexit3.png", "4b3257b28f554972c2efe0e512312585");
		fileMD5.put("sprites/64x64/tomexit4.png", "d336966645f44fc7586d2c498023b00f");
		fileMD5.put("sprites/64x64/tomexit5.png", "cebb2e842db6f36d088d034f4008b8aa");
		fileMD5.put("sprites/64x64/tomexit6.png", "83fe2c295868980111230cf3677a372d");
		fileMD5.put("sprites/64x64/tomexit7.png", "160af05572650e893767f567a9221e7b");
		fileMD5.put("sprites/64x64/tomexit8.png", "48a4dfccde069385a98db9df50cfbe31");
		fileMD5.put("sprites/64x64/tomexit9.png", "9e9308f98d6233eeb106806e24f23429");
		fileMD5.put("sprites/64x64/tomfight1.png", "a1ebec0fd3e354fbd918a13d4fdffe11");
		fileMD5.put("sprites/64x64/tomfight2.png", "cd4c843bae1c96e08a93f8ad5debac2d");
		fileMD5.put("sprites/64x64/tomfight3.png", "ab0a21f85db84ac441dd31749c4fa9d9");
		fileMD5.put("sprites/64x64/tomfight4.png", "627139d8145147a13b09b516861d7c7f");
		fileMD5.put("sprites/64x64/tompile1.png", "e3582fad9c391edac5a593cd78d8fe15");
		fileMD5.put("sprites/64x64/tompile2.png", "32e32b84d99f6df8121f9472286d735e");
		fileMD5.put("sprites/64x64/toon-codger1.png", "44306563ded2b09c2fe1673fa08273de");
		// toon-codger2, toon-luiz2, toon-max2 and toon-rufus2 all carry the same checksum, so
		// these four files are expected to stay byte-identical. Editing only one of them means
		// updating only that one entry.
		fileMD5.put("sprites/64x64/toon-codger2.png", "1b5ffcd93ca9bd51e64aa4b449a91d96");
		fileMD5.put("sprites/64x64/toon-luiz1.png", "37fe08fa55c92e64368c5c93d0030c0b");
		fileMD5.put("sprites/64x64/toon-luiz2.png", "1b5ffcd93ca9bd51e64aa4b449a91d96");
		fileMD5.put("sprites/64x64/toon-max1.png", "89190584ce9627d5d52a102543f49487");
		fileMD5.put("sprites/64x64/toon-max2.png", "1b5ffcd93ca9bd51e64aa4b449a91d96");
		fileMD5.put("sprites/64x64/toon-rufus1.png", "d4051c103840769d737a29c35679abab");
		fileMD5.put("sprites/64x64/toon-rufus2.png", "1b5ffcd93ca9bd51e64aa4b449a91d96");
		fileMD5.put("sprites/64x64/toon-tom.png", "5e8af60bd67222df68232f5e76a10749");
		fileMD5.put("sprites/64x64/treasure.png", "d27a0eca45278776d21d123b07814dd5");
		fileMD5.put("sprites/64x64/treasure1.png", "8c2afbe0201a91d2044df22741b51ea4");
		fileMD5.put("sprites/64x64/treasure2.png", "5f7968f75c2715bf027f7cd9339a1685");
		fileMD5.put("sprites/64x64/treasure3.png", "bd9681fc56026d8cc1dba6f48772ebd5");
		fileMD5.put("sprites/64x64/treasure4.png", "d12278526df2dd3d834d2ed95138c685");
		fileMD5.put("sprites/64x64/treasure5.png", "301d3643064248de20a6c2ffb53b38b5");
		fileMD5.put("sprites/64x64/umbrella.png", "6e29d184dbc0b1dc4c686573d849a99e");
		fileMD5.put("sprites/64x64/works1.jpg", "41e7a0f52d80fed07cd5f23de63ec3e1");
		fileMD5.put("sprites/64x64/works10.jpg", "f0ee52f3e3763680fa5de050f1db743f");
		fileMD5.put("sprites/64x64/works2.jpg", "022c0074ec722b2cc7329dcde3590c87");
		fileMD5.put("sprites/64x64/works3.jpg", "ea10250abe5bd2b448b4c1b239062780");
		fileMD5.put("sprites/64x64/works4.jpg", "f17f286a08475a176e752e612ba864f9");
		fileMD5.put("sprites/64x64/works5.jpg", "6ee6e34b38419567de10ba6a1a6a67e7");
		fileMD5.put("sprites/64x64/works6.jpg", "335f6ae44a295e18320d5abf43f94f62");
		fileMD5.put("sprites/64x64/works7.jpg", "cb0959793d30d4c7c440efc830a4e7d3");
		fileMD5.put("sprites/64x64/works8.jpg", "37a74102fac6d5208f53056715a58aa2");
		fileMD5.put("sprites/64x64/works9.jpg", "fa3b5c8ebf72352cb7a9edea0cd824be");
		fileMD5.put("font/64x64/0.png", "108944872776b51cbb08be2e1d3983a4");
		fileMD5.put("font/64x64/1.png", "e2e1e60b8ba3df7d188c78a267e94c6b");
		fileMD5.put("font/64x64/2.png", "d7cc9f32c75dd90bfaf7177547069031");
		fileMD5.put("font/64x64/3.png", "7d2e60b7f22349f54d251adc8ee768eb");
		fileMD5.put("font/64x64/4.png", "5ce41942b51fb2852afbbbb04a19db94");
		fileMD5.put("font/64x64/5.png", "66648c429c3b3ca78314b9fff1660e69");
		fileMD5.put("font/64x64/6.png", "87b11e8b0e4a6f27b1f8c7d903cd7f07");
		fileMD5.put("font/64x64/7.png", "49fddba2a67753b0573c8edeb5018214");
		fileMD5.put("font/64x64/8.png", "99b841363eb337615200413c324bfe18");
		fileMD5.put("font/64x64/9.png", "e91a6340e3c70be096d9109cf6a20ac9");
		fileMD5.put("font/64x64/a.png", "134b2918ced32391384efd89d79c778e");
		fileMD5.put("font/64x64/apostrophe.png", "3667c11fe4f2eae370d636517b162ac5");
		fileMD5.put("font/64x64/asterisk.png", "9c8be5c2f4d8419f38dd97e479fe76f5");
		fileMD5.put("font/64x64/b.png", "c63eb2df1f09dad853c348e5039c8669");
		fileMD5.put("font/64x64/c.png", "f16f394ecf8471cfa32ff23d1a523ba5");
		fileMD5.put("font/64x64/char_1.png", "01a79dfee8583abc624b5c35d37e68e4");
		fileMD5.put("font/64x64/char_2.png", "1f07a907f4594784d88f4b9f4d5e1368");
		fileMD5.put("font/64x64/char_3.png", "361c437895bbb2256fffd12e2245e87c");
		fileMD5.put("font/64x64/char_4.png", "8b0d4346177177b26bdc4eb75527ddd2");
		fileMD5.put("font/64x64/char_5.png", "0cc0e24c55eaa17c69ada0efbecb6288");
		fileMD5.put("font/64x64/char_6.png", "efdb238184b4639c63c5d70e3b7bfc8a");
		fileMD5.put("font/64x64/char_C.png", "9312dbda24accdd458fd54d0311d0439");
		fileMD5.put("font/64x64/char_D.png", "295e3c9b285e2b2c817f1ddabfbb62fb");
		fileMD5.put("font/64x64/char_K.png", "10b7de6a191aa7654e623b664dfc26bb");
		fileMD5.put("font/64x64/char_L.png", "9f13166030d635806e22ccc8b86a7bdc");
		fileMD5.put("font/64x64/char_M.png", "bb66d76192396c9ffdb0e89010ffd3d0");
		fileMD5.put("font/64x64/char_R.png", "c6116861f8d1b78493f4402bfef3a858");
		fileMD5.put("font/64x64/char_T.png", "ab459dd943e31bdb3f208a16fb3dc227");
		fileMD5.put("font/64x64/colon.png", "97d7f40af49b77e5f18e6d3cb4ca98ef");
		fileMD5.put("font/64x64/comma.png", "2b7b58e34f58cdb338302003c3cf752d");
		fileMD5.put("font/64x64/d.png", "013a7e8689ff76475ecd31f180ec320e");
		fileMD5.put("font/64x64/dash.png", "5147fa06e818624b04a09668906b6f71");
		fileMD5.put("font/64x64/e.png", "b7666f5d42989fb5ad609ce23459efba");
		fileMD5.put("font/64x64/exclamationmark.png", "53fd3a351f57be08711797f6813da4e5");
		fileMD5.put("font/64x64/exitbutton.png", "9e63f42bb4aaf23ec591cf604b4749a1");
		fileMD5.put("font/64x64/f.png", "2e9a167908f70ae753eb5d2041eb83ae");
		fileMD5.put("font/64x64/g.png", "a539fb848527d16590444dd081821643");
		fileMD5.put("font/64x64/goldentom.png", "a77fe261d0c4e87d79a969bbf73edc04");
		fileMD5.put("font/64x64/greaterthan.png", "a7f5a0b9ca1cda0deec8f52f65386c3e");
		fileMD5.put("font/64x64/h.png", "10f18cafe60a43839dbe16735eb5320b");
		fileMD5.put("font/64x64/hash.png", "7d2b972ef86e9088da175750e77ac3e0");
		fileMD5.put("font/64x64/helpbutton.png", "c588ffb9c47f05a97f00be111be2c6cc");
		fileMD5.put("font/64x64/i.png", "29deed9a09673deee0ff5f53ff49c702");
		fileMD5.put("font/64x64/j.png", "b81b80bbcb60d5d2e22fb795c51fee3c");
		fileMD5.put("font/64x64/k.png", "400ba5e69072fb7600f72bcee1044964");
		fileMD5.put("font/64x64/l.png", "d37962d3b52c1ce07b14b0f384b20787");
		fileMD5.put("font/64x64/leftangle.png", "5aa34c7a176410bef98bfffacfc7a331");
		fileMD5.put("font/64x64/leftbracket.png", "dc0fb1b9fe45dd080668e664e3470bc3");
		fileMD5.put("font/64x64/lessthan.png", "dd9e9f7136ad5760f52507ad4f414c65");
		fileMD5.put("font/64x64/m.png", "2fa54753c86f3603e4920782e9f7bad3");
		fileMD5.put("font/64x64/musicon-mute.png", "80411777d99e3351f2199dc2b82382e0");
		fileMD5.put("font/64x64/musicon.png", "ef423e2bced8d1754518ae9fe5d0d129");
		fileMD5.put("font/64x64/n.png", "61450f7eb2be4739945441382cd58636");
		fileMD5.put("font/64x64/o.png", "2b09ab5b8390121c3965b5295e4b634e");
		fileMD5.put("font/64x64/p.png", "1d4a04dea7ec5a35cd1f30987d0d4730");
		fileMD5.put("font/64x64/pawsbutton.png", "6fc42ab699e360660d09084a1882c89c");
		fileMD5.put("font/64x64/period.png", "c7539b63ac67577055f78387cce3719a");
		// This value is the same as the one for sprites/64x64/pipeofpeace.png. The font copies of
		// teleport.png and umbrella.png likewise share their values with the sprites copies. Each
		// path still has its own key, so the copies are checked separately.
		fileMD5.put("font/64x64/pipeofpeace.png", "4c8170766a5813c9a36debcb8ae1cf8d");
		fileMD5.put("font/64x64/playbutton.png", "2975538feb142965f864e1a0804b20e9");
		fileMD5.put("font/64x64/q.png", "e3e907917c90af7831551f7b02b60ad3");
		fileMD5.put("font/64x64/questionmark.png", "c58d0faf61a99c07ef300389db804bf5");
		fileMD5.put("font/64x64/quotationmark.png", "9d34c5aca3e302e38520e91205174241");
		fileMD5.put("font/64x64/r.png", "c2df0b7db7b955604444b5de47f7f497");
		fileMD5.put("font/64x64/restartbutton.png", "4e662c32769131f75f85540fbd07f080");
		fileMD5.put("font/64x64/rightangle.png", "d1aeb931bde4da5488f2a54959299e29");
		fileMD5.put("font/64x64/rightbracket.png", "98bb89c05daeab8f2651acb83b28fd07");
		fileMD5.put("font/64x64/s.png", "125f8a0284242fb42b0ffddfe9c7491b");
		fileMD5.put("font/64x64/semicolon.png", "004aec6e6e05e59b53ee26a6c4120473");
		fileMD5.put("font/64x64/slash.png", "bcf3640608e86ec1ac343bfa5dbdf9dc");
		fileMD5.put("font/64x64/t.png", "7ec92cb9b979e0a5a8f495d50445d5aa");
		fileMD5.put("font/64x64/teleport.png", "14c6381af3f4593bde32ad18fdf31f64");
		fileMD5.put("font/64x64/tom-coin.png", "927186fbfe7845c3b1175907f74a5b41");
		fileMD5.put("font/64x64/twiddle.png", "2b30cbdb85d1517a940352e21b1286a4");
		fileMD5.put("font/64x64/u.png", "f0a6feed79cace4351681ebb07b50d6b");
		fileMD5.put("font/64x64/umbrella.png", "6e29d184dbc0b1dc4c686573d849a99e");
		fileMD5.put("font/64x64/v.png", "5f5946c99acff524f9dcaed43688241f");
		fileMD5.put("font/64x64/w.png", "ef80924a88000bac81b340cb9ca891a3");
		fileMD5.put("font/64x64/x.png", "349c79585208c20e7e866aa947680ef0");
		fileMD5.put("font/64x64/y.png", "e2ec539a2b4d254bb3f3ee21f2fd0153");
		fileMD5.put("font/64x64/z.png", "db0d51c10bfb92da9e0bd8fa30ccfb73");
		fileMD5.put("sounds/1up.wav", "2c2c81f9b26cf20ef5c98672bd627e01");
		fileMD5.put("sounds/accept.wav", "c45b694343a30557dbda08e0cbe371cd");
		fileMD5.put("sounds/ambient-dog.ogg", "2f2d47b433d6f73d602a3384b7557454");
		fileMD5.put("sounds/ambient-thunder.ogg", "69ac20b0a3d9be104a615ff4e95ac595");
		fileMD5.put("sounds/bird.wav", "cbb91fabfdfca380e29cb9e63dcef3f0");
		fileMD5.put("sounds/boing.wav", "38644cab715927d77d0c887a722cfe04");
		fileMD5.put("sounds/car1.ogg", "ba207bca6cf22570a4b70f101387a218");
		fileMD5.put("sounds/car2.ogg", "4f22e35a1495562a85f985a1f5429be4");
		fileMD5.put("sounds/car3.ogg", "c407517213aaab106e0ef0033bb65345");
		fileMD5.put("sounds/car4.ogg", "e9b37048c4d89121e48cedd6d30a9786");
		fileMD5.put("sounds/catfight1.ogg", "3ad27baf520b9bbf9168d0e42b0740f0");
		fileMD5.put("sounds/catgrowl.wav", "697aed7b6bccd42ff86e50ccb5f66b19");
		fileMD5.put("sounds/cathiss.wav", "b29ec80beb1fcb34debe34c72740244e");
		fileMD5.put("sounds/catmeow1.wav", "e01c60feaca95fe8b3ec85ab3763d2a7");
		fileMD5.put("sounds/catmeow2.wav", "2b4c18e8aed937bf13e053397456c269");
		fileMD5.put("sounds/catnip.wav", "6d2e3e7302f0b799600ea9f363c4d8e4");
		fileMD5.put("sounds/catnipmusic.ogg", "466a083f3a29f0bc4acabd4f9b7afe80");
		fileMD5.put("sounds/catpant.wav", "3cc9ad7bd02b0a6eec5a8f3ef2eca88b");
		fileMD5.put("sounds/catpurr.wav", "066810173653171ba2ed2386948a1fe7");
		fileMD5.put("sounds/codger/pile1.ogg", "eb2a3f64ace535ae399cda979828178f");
		fileMD5.put("sounds/codger/pile2.ogg", "201b0a0f903126db551263fed071060b");
		fileMD5.put("sounds/codger/pile3.ogg", "4010448017c0ac264b1b607f29b838bb");
		fileMD5.put("sounds/codger/pile4.ogg", "b2aa7a8595019d0daf315623d7d8f395");
		fileMD5.put("sounds/codger/pile5.ogg", "3dfb9adea5fec73ed757fff9470666b2");
		fileMD5.put("sounds/codger/pile6.ogg", "3df352955ec865a0302d07b8bb0d9c55");
		fileMD5.put("sounds/codger/pile7.ogg", "aef8a549a96c2e45676a74535152b721");
		fileMD5.put("sounds/codger/pile8.ogg", "3b668832dd0a61867f8397db76133120");
		fileMD5.put("sounds/codger/pile9.ogg", "c1efaa5e1663d48962bdc604dbdedfba");
		fileMD5.put("sounds/crickets.ogg", "3b7d2933cb26543619200e6862fc3105");
		fileMD5.put("sounds/danger.ogg", "82d2cd85cd9e64bbfff094a544a84b92");
		fileMD5.put("sounds/dogbark1.wav", "0af8c375ba7b1e2b000ef4707425100e");
		fileMD5.put("sounds/dogbark2.wav", "ddf5e3de0929e20bcac807712ab3605a");
		fileMD5.put("sounds/dogfight.mp3", "22eeec0f4daa794dd33d783048e8c2b8");
		fileMD5.put("sounds/dogpant.wav", "80850e163ab664f1d2cfcfa751541ca2");
		fileMD5.put("sounds/dogs_loop.ogg", "e96e320b2caddeb7a55861638ec0fce8");
		fileMD5.put("sounds/dogwhimper.wav", "f0d04ab45b53a7b321852499792860ca");
		fileMD5.put("sounds/exit.wav", "397b85ea3d0bc39755f3f9752d2e52d4");
		fileMD5.put("sounds/fanfare.ogg", "976b060c12aa0dd07924b2cedee08611");
		fileMD5.put("sounds/growlhiss.wav", "585025ba1cd7a529bdcfbd2e1ca9c176");
		fileMD5.put("sounds/gulp.wav", "8b0848dfd56610b198ab6586cf2c74b7");
		fileMD5.put("sounds/idle.wav", "82da127200cd3e7f65f129167c3dcc4e");
		fileMD5.put("sounds/insert-coin.ogg", "87ae4d6b9deff4477ebfd95fa3caf10e");
		fileMD5.put("sounds/max/frenzy/pile1.ogg", "e00d69f82a13584667a75eb3caedf757");
		fileMD5.put("sounds/max/frenzy/pile2.ogg", "11e12acd494a78e3f3e7059b0e1c7ff6");
		fileMD5.put("sounds/max/frenzy/pile3.ogg", "7e7cf4ac4ea6035db2db25653292a1ec");
		fileMD5.put("sounds/max/frenzy/pile4.ogg", "82816bcc52f2c6273138e8fecdfc9513");
		fileMD5.put("sounds/max/frenzy/pile5.ogg", "57a040351d0584ffb73364089ba040eb");
		fileMD5.put("sounds/max/frenzy/pile6.ogg", "27435b060a3c5bb98da25e0dc038b030");
		fileMD5.put("sounds/max/frenzy/pile7.ogg", "8dc087de8491d817bcdc8e3d11853743");
		fileMD5.put("sounds/max/frenzy/pile8.ogg", "35637123c328e7447ac9e0fad69d904e");
		fileMD5.put("sounds/max/frenzy/pile9.ogg", "14439cc9bc840c8917d7f20bcdd98a47");
		fileMD5.put("sounds/max/pile1.ogg", "5fc40eeab6fe42b4068e2c5baea414ec");
		fileMD5.put("sounds/max/pile2.ogg", "32647607522c02391d852840c06761f4");
		fileMD5.put("sounds/max/pile3.ogg", "63839b70eeea001e7112ac738491a4e9");
		fileMD5.put("sounds/max/pile4.ogg", "2b086bd7fee592fc98215e74a85f6ba6");
		fileMD5.put("sounds/max/pile5.ogg", "fc22c90cb1a19f6ed044f04a0b175bdb");
		fileMD5.put("sounds/max/pile6.ogg", "dbdacd349a02dc072fe4b27a98654146");
		fileMD5.put("sounds/max/pile7.ogg", "dee8bf95c929eb03213e8e938c91fe4f");
		fileMD5.put("sounds/max/pile8.ogg", "05db9c7dc9b78197e4fe7925bdfeaf6b");
		fileMD5.put("sounds/max/pile9.ogg", "ba9cc108628e075f8486465fe1365cc9");
		fileMD5.put("sounds/mew.wav", "862512179b380713a31cb52555e0d281");
		fileMD5.put("sounds/music1.ogg", "5b4e56c574025d1631cce89b9f48dfde");
		fileMD5.put("sounds/music2.ogg", "a80a8c5641885a6305e15c3db408678d");
		fileMD5.put("sounds/music3-1.ogg", "e85628c2d8201da6d88ca7c6f631edaa");
		fileMD5.put("sounds/music3-2.ogg", "9f037e64b63b000ff2f483014ebb12af");
		fileMD5.put("sounds/music4.ogg", "abfefab0552590bf305c57cbb98b32d8");
		fileMD5.put("sounds/music5.ogg", "cb1c2c0d7be2c232b9860c578e16c671");
		fileMD5.put("sounds/music6.ogg", "f78d20040845e587a16b13177e448df1");
		fileMD5.put("sounds/owl1.ogg", "334c3a39bdc89bd31f844cfa50ecb05f");
		fileMD5.put("sounds/owl2.ogg", "639898f3fb09e9a6ea38873185418070");
		fileMD5.put("sounds/owl3.ogg", "7f7fb974d8925e3728b41a4b8930d2c8");
		fileMD5.put("sounds/owl4.ogg", "060eff507883aceebc7667b41028b97b");
		fileMD5.put("sounds/owl5.ogg", "8c45af891bb5a3a55c568b1a08fe5775");
		fileMD5.put("sounds/panflute.ogg", "56a1c9a7be911c30b74b81964d8ccd47");
		fileMD5.put("sounds/pile1.ogg", "4d4133025bcdd79ea60666895e124478");
		fileMD5.put("sounds/pile2.ogg", "2f461eeb462a39e8e93dfa083665876c");
		fileMD5.put("sounds/pile3.ogg", "b4f9544c0f21dab8627eb103ff889c25");
		fileMD5.put("sounds/pile4.ogg", "ed906b9002d591f602453cbd34386716");
		fileMD5.put("sounds/pile5.ogg", "258eb81a6562569a65fd5d33b3397a6a");
		fileMD5.put("sounds/pile6.ogg", "9117435e0374bfc2c57602db8707489b");
		fileMD5.put("sounds/pile7.ogg", "6621d4789e20adaa842034ef5b30fd31");
		fileMD5.put("sounds/pile8.ogg", "fc9a5ddd151a013022505a5d5dd3862d");
		fileMD5.put("sounds/pile9.ogg", "e74ecc0e6aa94e2fcf9cfc7e09d22c35");
		fileMD5.put("sounds/pileoff.wav", "d7980bb063546b839a0ccde28470dfa4");
		fileMD5.put("sounds/pileon.wav", "bafaeaa03fad127dd5e1b0a5f0964833");
		fileMD5.put("sounds/rain_loop.ogg", "89c6583749c395d6982fbb4399840bb9");
		fileMD5.put("sounds/reject.wav", "4d704e44740a2263c57377157f58a1e2");
		fileMD5.put("sounds/snake.ogg", "e69fb4511765696d648213ebf194e5ce");
		fileMD5.put("sounds/snore1.ogg", "cb14ad362603aefab03c2dfb9f5a9333");
		fileMD5.put("sounds/snore2.ogg", "98b6b70658ba5b5ad89d44751bea41d1");
		fileMD5.put("sounds/snore3.ogg", "15d785f9598c5eaf2be2a52017643ca3");
		fileMD5.put("sounds/snore4.ogg", "5bd3f47f0ac1bcf1cd85e58c61afc30c");
		fileMD5.put("sounds/snore5.ogg", "e5f6b6f1023a535d5e103d75f15c2b4c");
		fileMD5.put("sounds/spot.wav", "d6e066e7765abb69c1ecee7991723541");
		fileMD5.put("sounds/squirrel.ogg", "215d46da7b0bb1e557c7c2e886a2f993");
		fileMD5.put("sounds/start-go.wav", "3e1fcb33773bed4d77c9a506d13d52db");
		fileMD5.put("sounds/start-ready.wav", "3531659507de07d628f11abb779c1a5c");
		fileMD5.put("sounds/success.mp3", "f896518b5c3f77cd066b1e623526f72e");
		fileMD5.put("sounds/teleport.wav", "ac7041cc1f6d483c3d5194eecc3ee991");
		fileMD5.put("sounds/trash/pile1.wav", "16b0ed04b219ce484dd047717b8e6b7e");
		fileMD5.put("sounds/trash/pile2.wav", "6f2cf80afaa6403e500fc76c15d97b0e");
		fileMD5.put("sounds/trash/pile3.wav", "78c4641cdd3129b70dd235192da4b170");
		fileMD5.put("sounds/trash/pile4.wav", "2692c9070f5fde80da7f1e47c64acba1");
		fileMD5.put("sounds/trash/pile5.wav", "acb3fcb0c59f4b943dcf13b43932d45a");
		fileMD5.put("sounds/trash/pile6.wav", "769b29aed65a4b9eb04e547fcb572c57");
		fileMD5.put("sounds/trash/pile7.wav", "d384d82fd312532746285cf3e920018d");
		fileMD5.put("sounds/trash/pile8.wav", "8ffed299c4c4c69f4eb26f82722d9bdb");
		fileMD5.put("sounds/trash/pile9.wav", "c3c8e336846a9f5036744f0763559524");
		fileMD5.put("sounds/uhoh.ogg", "a8f2c135cca1cb1762d1bcfa4c2ab044");
		fileMD5.put("sounds/umbrella.ogg", "5cf43d4f93de59506cdd0e9429ba5419");
		fileMD5.put("sounds/vroom.wav", "2b1270f4b08802eaf1aa7d2f5e4698ae");
	}
	
	/**
	 * Returns true only if every file in the table hashes to its stored value. It stops at the
	 * first mismatch or exception. Files present in the assets but absent from the table are never
	 * looked at. An empty table returns true.
	 */
	public boolean checkFiles()
	{
		// HashMap iteration order does not follow the order of the puts in the constructor, so
		// which file is checked first, and therefore fails first, is not predictable from the
		// listing.
		Iterator<String> iterator = fileMD5.keySet().iterator();
		
		while(iterator.hasNext())
		{
			String filename = iterator.next();
			
			try
			{
				// Every call reads the full file, so checking all entries costs a read of every
				// listed asset.
				String newMD5 = getMD5Checksum(filename);
				
				// Integer.toString with radix 16 produces lowercase digits and String.equals is
				// case-sensitive, so a stored value must be 32 lowercase hex characters to ever
				// match.
				if(!newMD5.equals(fileMD5.get(filename)))
					return false;
			}
			catch (Exception e)
			{
				// Any exception counts as a failed check, whether from a missing file, a read
				// error or MD5 being unavailable. The exception itself is dropped, so the caller
				// only ever sees false.
				return false;
			}
		}
		
		// Reached only when every entry matched, or when the table holds no entries at all.
		return true;
	}

	/**
	 * Verify a single game asset
	 * @param filename With relative path from assets folder
	 * @return true if checksum is valid on file
	 */
	public boolean assetValid(String filename)
	{
		// Checks one file the same way checkFiles checks each entry. The difference is that
		// checkFiles never sees unlisted paths, while here an unlisted path simply yields false.
		try
		{
			String newMD5 = getMD5Checksum(filename);
			
			// A filename that is not in the table makes get return null, and equals(null) is
			// false, so an unlisted file is never reported valid. Its checksum is still computed
			// first, so a missing unlisted file also lands in the catch below.
			if(newMD5.equals(fileMD5.get(filename)))
				return true;
			return false;
		}
		catch (Exception e)
		{
			// As in checkFiles, any exception, including a missing file, is reported only as
			// false.
			return false;
		}
	}

	/**
	 * @return List of all assets verified by AssetValidator
	 */
	public Set<String> getAssetList()
	{
		// Returns the live key view of fileMD5, not a copy. Removing a name through it removes
		// that entry from the table. Entries put into fileMD5 later show up in it. Adding through
		// the view is not supported by HashMap key sets and throws.
		return fileMD5.keySet();
	}
}
