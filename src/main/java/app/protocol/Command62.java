package app.protocol;

/**
 * Slot 62, code '4','A', two data bytes, default decode.
 */
class Command62 extends CommandDecoder.Command {
    Command62(CommandDecoder outer, char a, char b, int c) {
        outer.super(a,b,c);
    }
}
