.PS
copy "sequence.pic";
object(A,"a:Client");
object(B,"b:Server");
step();
message(A,B,"call()");
return_message(B,A,"result");
complete(A);
complete(B);
.PE
